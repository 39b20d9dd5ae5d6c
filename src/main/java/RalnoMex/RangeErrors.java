package RalnoMex;

import java.util.Hashtable;

public class RangeErrors
	implements MessageResolver
{
	static public RangeErrors INSTANCE = new RangeErrors();

	private Hashtable<String, String> overrides = new Hashtable<String, String>();

	private RangeErrors()
	{
	}

	@Override
	public String resolve(String errorCode, String message)
	{
		String result = message;
		if (errorCode.equals(ErrorMessages.DEFAULT_BUNDLE))
		{
			String override = overrides.get(message);
			result = StringUtils.isNullOrEmpty(override) ? message : override;
		}
		return result;
	}

	public static ErrorMessage.Builder newBuilder(String errorCode, Object... args)
	{
		return new ErrorMessage.Builder().withMessage(INSTANCE, errorCode, args);
	}

	public static ApiException newException(String errorCode, Object... args)
	{
		ErrorMessage errorMessage = newBuilder(errorCode, args).build();
		return ExceptionFactory.fromErrorInfo(errorMessage);
	}

	public static ApiException wrapException(Exception e)
	{
		return ExceptionFactory.wrapThrowable(e);
	}

	public static ApiException newDataSourceException(String errorCode, Object... args)
	{
		ErrorMessage e = newBuilder(errorCode, args).withCategory(ErrorCategory.DATA_SOURCE).withCode(327683).build();
		return ExceptionFactory.fromErrorInfo(e);
	}

	public static ApiException newOAuthException(String errorCode, Object... args)
	{
		ErrorMessage e = newBuilder(errorCode, args).withCategory(ErrorCategory.OAUTH).withCode(196611).build();
		return ExceptionFactory.fromErrorInfo(e);
	}

	public static ApiException newDataSourceFailure(String errorCode, Object... args)
	{
		return ExceptionFactory
			.fromErrorInfo(newBuilder(errorCode, args).withCategory(ErrorCategory.DATA_SOURCE).withCode(327681).build());
	}

	public static ApiException newSqlException(String errorCode, Object... args)
	{
		ErrorMessage e = newBuilder(errorCode, args).withCategory(ErrorCategory.SQL).withCode(393220).build();
		return ExceptionFactory.newDefaultError(e);
	}

	public static ApiException wrapWithContext(Exception e, ErrorMessage info)
	{
		if (e instanceof ApiException)
		{
			return ExceptionFactory.wrap(e, info);
		}
		else
		{
			return ExceptionFactory.toApiException(e, info);
		}
	}

	public static ErrorMessage buildMetadata(String errorCode, Object... args)
	{
		ErrorMessage.Builder builder = newBuilder(errorCode, args).withCategory(ErrorCategory.METADATA);
		return builder.build();
	}

	public static ApiException wrapWithMessage(Exception e, String errorCode, Object... args)
	{
		return wrapWithContext(e, buildMetadata(errorCode, args));
	}

	public static boolean isRetryable(Exception e)
	{
		return ExceptionFactory.isRetryableError(e);
	}

}

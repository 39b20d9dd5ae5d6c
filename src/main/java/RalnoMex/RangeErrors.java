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
	public String localize(String errorCode, String message)
	{
		String result = message;
		if (errorCode.equals(ErrorMessages.OVERRIDABLE))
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

	public static ServiceException newException(String errorCode, Object... args)
	{
		ErrorMessage errorMessage = newBuilder(errorCode, args).build();
		return SqlExceptions.fromErrorInfo(errorMessage);
	}

	public static ServiceException wrapException(Exception e)
	{
		return SqlExceptions.toDriverException(e);
	}

	public static ServiceException newDataSourceException(String errorCode, Object... args)
	{
		ErrorMessage e = newBuilder(errorCode, args).withCategory(ErrorCategory.DATA_SOURCE).withCode(327683).buildError();
		return SqlExceptions.fromErrorInfo(e);
	}

	public static ServiceException newOAuthException(String errorCode, Object... args)
	{
		ErrorMessage e = newBuilder(errorCode, args).withCategory(ErrorCategory.OAUTH).withCode(196611).buildError();
		return SqlExceptions.fromErrorInfo(e);
	}

	public static ServiceException newDataSourceFailure(String errorCode, Object... args)
	{
		return SqlExceptions
			.fromErrorInfo(newBuilder(errorCode, args).withCategory(ErrorCategory.DATA_SOURCE).withCode(327681).buildError());
	}

	public static ServiceException newSqlException(String errorCode, Object... args)
	{
		ErrorMessage e = newBuilder(errorCode, args).withCategory(ErrorCategory.SQL).withCode(393220).buildError();
		return SqlExceptions.newDefaultError(e);
	}

	public static ServiceException wrapWithContext(Exception e, ErrorMessage info)
	{
		if (e instanceof ServiceException)
		{
			return SqlExceptions.wrap(e, info);
		}
		else
		{
			return SqlExceptions.asDriverException(e, info);
		}
	}

	public static ErrorMessage buildMetadata(String errorCode, Object... args)
	{
		ErrorMessage.Builder builder = newBuilder(errorCode, args).withCategory(ErrorCategory.METADATA);
		return builder.build();
	}

	public static ServiceException wrapWithMessage(Exception e, String errorCode, Object... args)
	{
		return wrapWithContext(e, buildMetadata(errorCode, args));
	}

	public static boolean isRetryable(Exception e)
	{
		return SqlExceptions.isRetryable(e);
	}

}

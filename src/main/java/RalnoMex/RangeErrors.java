/*
 * Central factory for ApiException and ErrorMessage values, and the MessageResolver the builders
 * use for message text. Every builder made by newBuilder resolves its text through the single
 * INSTANCE, which can replace default-bundle messages with entries from its override table. The
 * static helpers add a category and, for most, a fixed code, then hand the message to
 * ExceptionFactory.
 */
package RalnoMex;

import java.util.Hashtable;

public class RangeErrors
	implements MessageResolver
{
	static public RangeErrors INSTANCE = new RangeErrors();

	/**
	 * Keyed by message id and consulted only for the default bundle.
	 */
	private Hashtable<String, String> overrides = new Hashtable<String, String>();

	private RangeErrors()
	{
	}

	/**
	 * Returns the message id unchanged unless the file is the default bundle and a non-empty
	 * override exists for that id.
	 */
	@Override
	public String resolve(String file, String messageId)
	{
		String result = messageId;
		if (file.equals(ErrorMessages.DEFAULT_BUNDLE))
		{
			String override = overrides.get(messageId);
			result = StringUtils.isNullOrEmpty(override) ? messageId : override;
		}
		return result;
	}

	public static ErrorMessage.Builder newBuilder(String message, Object... args)
	{
		return new ErrorMessage.Builder().withMessage(INSTANCE, message, args);
	}

	public static ApiException newException(String message, Object... args)
	{
		ErrorMessage errorMessage = newBuilder(message, args).build();
		return ExceptionFactory.fromErrorInfo(errorMessage);
	}

	public static ApiException wrapException(Exception e)
	{
		return ExceptionFactory.wrapThrowable(e);
	}

	/**
	 * Sets the DATA_SOURCE category with a fixed code; newDataSourceFailure uses the same category
	 * with a different code.
	 */
	public static ApiException newDataSourceException(String message, Object... args)
	{
		ErrorMessage e = newBuilder(message, args).withCategory(ErrorCategory.DATA_SOURCE).withCode(327683).build();
		return ExceptionFactory.fromErrorInfo(e);
	}

	public static ApiException newOAuthException(String message, Object... args)
	{
		ErrorMessage e = newBuilder(message, args).withCategory(ErrorCategory.OAUTH).withCode(196611).build();
		return ExceptionFactory.fromErrorInfo(e);
	}

	public static ApiException newDataSourceFailure(String message, Object... args)
	{
		return ExceptionFactory
			.fromErrorInfo(newBuilder(message, args).withCategory(ErrorCategory.DATA_SOURCE).withCode(327681).build());
	}

	/**
	 * Unlike the other helpers, SQL errors go through newDefaultError rather than fromErrorInfo.
	 */
	public static ApiException newSqlException(String message, Object... args)
	{
		ErrorMessage e = newBuilder(message, args).withCategory(ErrorCategory.SQL).withCode(393220).build();
		return ExceptionFactory.newDefaultError(e);
	}

	/**
	 * An ApiException is wrapped with the extra info; any other exception is converted into an
	 * ApiException carrying it.
	 */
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

	/**
	 * Metadata messages carry the METADATA category and no code.
	 */
	public static ErrorMessage buildMetadata(String message, Object... args)
	{
		ErrorMessage.Builder builder = newBuilder(message, args).withCategory(ErrorCategory.METADATA);
		return builder.build();
	}

	/**
	 * Wraps any exception with a METADATA-category message built from the format and its
	 * arguments.
	 */
	public static ApiException wrapWithMessage(Exception e, String message, Object... args)
	{
		return wrapWithContext(e, buildMetadata(message, args));
	}

	/**
	 * The retry decision is left entirely to ExceptionFactory.
	 */
	public static boolean isRetryable(Exception e)
	{
		return ExceptionFactory.isRetryableError(e);
	}

}

/*
 * Builds ErrorMessage objects through ErrorMessage.Builder and turns them into ApiException
 * instances via ExceptionFactory. Most helpers start from newMessage, which binds the text and
 * arguments to defaultInstance as resolver; they differ in category, code, extra property and
 * which ExceptionFactory method they call. Helpers that take both an exception and a message first
 * pass the text through describe, so the exception's own message is appended.
 */
package RalnoMex;

import java.util.Hashtable;

/**
 * Creates error instances and converts exceptions into driver exceptions.
 */
public class ErrorFactory implements MessageResolver
{
	
	protected ErrorFactory()
	{
		// Each entry maps to an empty string, so resolve falls back to the messageId for these
		// too; a non-empty value would replace the id.
		messages = new Hashtable<String, String>();
		messages.put("Column {0} is required", "");
		messages.put("Operator {0} not supported", "");
		messages.put("The query field is not specified. When selecting files/folders without an ID, a query or a name to search by is required.", "");
	}
	
	private Hashtable<String, String> messages = null;
	
	@Override
	public String resolve(String file, String messageId)
	{
		// Only the default bundle is looked up; any other file returns the messageId unchanged.
		if (!file.equals(ErrorMessages.DEFAULT_BUNDLE))
		{			
			return messageId;
		}
		
		String message = messages.get(messageId);
		if (!StringUtils.isEmpty(message))
		{
			return message;
		}
		else
		{
			return messageId;
		}
	}
	
	/**
	 * Created at class load and used by newMessage as the resolver for every message built here.
	 */
	public static ErrorFactory defaultInstance = new ErrorFactory();

	/**
	 * Creates an error message builder.
	 */
	public static ErrorMessage.Builder newMessage(String message, Object... arguments)
	{
		return new ErrorMessage.Builder().withMessage(defaultInstance, message, arguments);
	}
	
	public static ApiException wrap(Exception ex)
	{
		return ExceptionFactory.wrapThrowable(ex);
	}
	
	public static ApiException wrapWithMessage(Exception ex, String message, Object... arguments)
	{
		ErrorMessage info = newMessage(describe(ex, message), arguments).build();
		return wrapWithError(ex, info);
	}

    public static ApiException wrapAsCancelError(Exception ex, String message, Object... arguments)
    {
        ErrorMessage errorMessage = newMessage(describe(ex, message), arguments).build();
        return ExceptionFactory.newCancelError(errorMessage, ex);
    }

    /**
     * Category METADATA, with no code set.
     */
    public static ApiException metadataError(String message, Object... arguments)
    {
        return ExceptionFactory.fromErrorInfo(metadataMessage(message, arguments));
    }

    /**
     * Only this helper uses newDefaultError; the others use fromErrorInfo or another
     * ExceptionFactory method.
     */
    public static ApiException sqlError(String message, Object... arguments)
    {
        return ExceptionFactory.newDefaultError(
                newMessage(message,arguments)
                        .withCategory(ErrorCategory.SQL)
                        .withCode(393220)
                        .build()
        );
    }

    public static ApiException dataSourceError(String message, Object... arguments)
    {
        return ExceptionFactory.fromErrorInfo(
                newMessage(message,arguments)
                        .withCategory(ErrorCategory.DATA_SOURCE)
                        .withCode(327683)
                        .build()
        );
    }

    public static ErrorMessage metadataMessage(String message, Object... arguments)
    {
        ErrorMessage errorMessage = newMessage(message,arguments)
                .withCategory(ErrorCategory.METADATA)
                .build();

        return errorMessage;
    }

    /**
     * Records the missing column under the property key exception.required_columns;
     * sqlRequiredColumnsError does the same with code 393219 instead of 393218.
     */
    public static ApiException requiredColumnsError(String message, String missedColumn, Object... arguments)
    {
        return ExceptionFactory.fromErrorInfo(
                newMessage(message,arguments)
                        .withCategory(ErrorCategory.SQL)
                        .withCode(393218)
                        .withProperty("exception.required_columns", missedColumn)
                        .build()
        );
    }

    public static ApiException sqlRequiredColumnsError(String message, String missedColumn, Object... arguments)
    {
        return ExceptionFactory.fromErrorInfo(
                newMessage(message,arguments)
                        .withCategory(ErrorCategory.SQL)
                        .withCode(393219)
                        .withProperty("exception.required_columns", missedColumn)
                        .build()
        );
    }

    public static ApiException create(ErrorCategory category, String message, Object... arguments)
    {
        return ExceptionFactory.fromErrorInfo(newMessage(message, arguments).withCategory(category).build());
    }

    public static ApiException newError(String message, Object... arguments)
    {
        return ExceptionFactory.fromErrorInfo(newMessage(message, arguments).build());
    }

    public static ApiException httpError(Exception ex, String message, Object... arguments)
    {
        return ExceptionFactory.newErrorWithCause(newMessage(describe(ex, message), arguments)
                .withCategory(ErrorCategory.HTTP)
                .withCode(262149).build(),
                ex
        );
    }

    public static ApiException oauthError(String message, Object... arguments)
    {
        return ExceptionFactory.fromErrorInfo(
                newMessage(message, arguments)
                        .withCategory(ErrorCategory.OAUTH)
                        .withCode(196610)
                        .build()
        );
    }

	public static ApiException wrapWithError(Exception ex, ErrorMessage error)
	{
		// An exception that is already an ApiException goes to ExceptionFactory.wrap; any other is
		// converted with toApiException.
		return !(ex instanceof ApiException) 
			? ExceptionFactory.toApiException(ex, error) 
			: ExceptionFactory.wrap(ex, error);
	}
	
	public static ApiException wrapOAuthError(Exception ex, String message, Object... arguments)
	{
		ErrorMessage errorMessage = newMessage(describe(ex, message), arguments)
			.withCategory(ErrorCategory.OAUTH)
			.withCode(196611)
			.build();

		return wrapWithError(ex, errorMessage);
	}
	
	public static ErrorMessage buildOAuthMessage(String message, Object... arguments)
	{
		return newMessage(message, arguments)
			.withCategory(ErrorCategory.OAUTH)
			.withCode(262147)
			.build();
	}

	/**
	 * Builds the message with buildOAuthMessage, so category OAUTH and code 262147, and returns
	 * ExceptionFactory.newTimeoutError for it with ex as cause.
	 */
	public static ApiException wrapWithCause(Exception ex, String message, Object... arguments)
	{
		ErrorMessage errorMessage = buildOAuthMessage(describe(ex, message), arguments);
		return ExceptionFactory.newTimeoutError(errorMessage, ex);
	}
	
	/**
	 * An empty plain message leaves only the exception's message; otherwise the two are joined by
	 * one space, so "Upload failed" and "timeout" give "Upload failed timeout".
	 */
	private static String describe(Exception ex, String plainMessage)
	{
		String exceptionMessage = StringUtils.messageOf(ex);

		return StringUtils.isEmpty(plainMessage)
			? exceptionMessage
			: plainMessage + " " + exceptionMessage;
	}
}

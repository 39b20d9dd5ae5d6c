/*
 * Builds, classifies and inspects the driver's exceptions, mostly SqlErrorException instances that
 * carry an ErrorMessage and an ErrorKind tag. Creation goes through wrap, which merges a source
 * throwable with a message; the new*Error methods then attach a kind such as Numbered, Retryable,
 * Timeout, Fatal or Cancelled. The is* and as* helpers use findCause to recognise a kind, either
 * on a SqlErrorException or through the matching exception class. The number and state helpers
 * read or change the Numbered kind. createSqlError maps an ErrorMessage code to an SQLState and
 * severity for SqlErrorInfo.
 */
package RalnoMex;

import java.sql.SQLException;

public class ExceptionFactory
{

    /**
     * Picks the first non-empty code from the message's exception.code, then the
     * SqlErrorException's exception.code, then the ApiException category. It returns an empty
     * string when none is found, including when both arguments are null.
     */
    public static String getErrorCode(ErrorMessage message, Throwable throwable)
    {
        String errorCode = null;

        if (message != null)
        {
            errorCode = message.getValue("exception.code");
        }

        if (StringUtils.isNullOrEmpty(errorCode) && throwable instanceof SqlErrorException)
        {
            String errorCodeFromException = ((SqlErrorException) throwable).getValue("exception.code");
            errorCode = errorCodeFromException;
        }

        if (StringUtils.isNullOrEmpty(errorCode) && throwable instanceof ApiException)
        {
            errorCode = ((ApiException) throwable).getCategory();
        }

        return StringUtils.orDefault(errorCode, "");
    }

    /**
     * Prefers the message text and falls back to the throwable's message; the result is an empty
     * string rather than null.
     */
    public static String getErrorMessage(ErrorMessage message, Throwable throwable)
    {
        String errorMessage = null;

        if (message != null)
        {
            errorMessage = message.getText();
        }

        if (StringUtils.isNullOrEmpty(errorMessage) && throwable != null)
        {
            errorMessage = StringUtils.messageOf(throwable);
        }

        return StringUtils.orDefault(errorMessage, "");
    }

    /**
     * Maps the message code to an SQLState and severity, or returns null when no SQLState can be
     * found. A linked code of 0 is replaced by the code itself, so a message with code 131073 and
     * no linked code yields severity 7, state 08001 and linked code 131073.
     */
    public static SqlErrorInfo createSqlError(ErrorMessage result, Exception e)
    {
        String sqlState;
        int severity;
        int code = result.getCode();
        int linkedCode = result.getLinkedCode();

        if (linkedCode == 0)
        {
            linkedCode = code;
        }

        switch (result.getCode())
        {
            case 196610:
            case 196611:
            case 196614:
                sqlState = "08001";
                severity = 1;
                break;
            case 131073:
                sqlState = "08001";
                severity = 7;
                break;
            case 393218:
                // This code maps to 07007 only when required columns are listed. Otherwise its own
                // exception.sqlstate is used, and without one no SqlErrorInfo is made.
                String cols = result.getValue("exception.required_columns");
                if (!StringUtils.isNullOrEmpty(cols))
                {
                    sqlState = "07007";
                    severity = 8;
                    break;
                }
                sqlState = result.getValue("exception.sqlstate");
                if (!StringUtils.isNullOrEmpty(sqlState))
                {
                    severity = 8;
                    break;
                }
                return null;
            case 196613:
            case 196612:
            case 262147:
            case 65539:
                sqlState = "42506";
                severity = 2;
                break;
            case 327683:
                sqlState = "08001";
                severity = 1;
                break;
            case 196609:
                sqlState = "08001";
                severity = 1;
                break;
            default:
                // Unlisted codes use exception.sqlstate at severity 10, then
                // exception.server_sqlstate at severity 9, so a message with only a server state
                // gives severity 9.
                sqlState = result.getValue("exception.sqlstate");
                severity = 10;
                if (StringUtils.isNullOrEmpty(sqlState))
                {
                    sqlState = result.getValue("exception.server_sqlstate");
                    severity = 9;
                }
                if (StringUtils.isNullOrEmpty(sqlState))
                {
                    return null;
                }
                break;
        }
        String errorMessage = result.describe(false);
        return new SqlErrorInfo(severity, sqlState, linkedCode, errorMessage);
    }

    public static SqlErrorException fromErrorInfo(ErrorMessage result)
    {
        return new SqlErrorException(result);
    }

    public static SqlErrorException newError(ErrorMessage message)
    {
        return buildError(message, null, null);
    }

    public static SqlErrorException newErrorWithCause(ErrorMessage message, Exception ex)
    {
        return buildError(message, null, ex);
    }

    public static SqlErrorException newErrorWithContext(ErrorMessage message, ErrorContext context)
    {
        return buildError(message, context, null);
    }

    /**
     * The wrapped exception is tagged Numbered before the context is applied, because applyContext
     * only updates a Numbered kind on a SqlErrorException.
     */
    public static SqlErrorException buildError(ErrorMessage message, ErrorContext context, Exception cause)
    {
        SqlErrorException ex = wrap(cause, message)
                .withKind(new ErrorKind.Numbered());
        if (context != null)
        {
            applyContext(ex, context);
        }
        return ex;
    }

    public static  SqlErrorException newRetryableError(ErrorMessage message, Exception cause)
    {
        return wrap(cause, message)
                .withKind(new ErrorKind.Retryable());
    }

    public static SqlErrorException newTimeoutError(ErrorMessage message, Exception cause)
    {
        return wrap(cause, message)
                .withKind(new ErrorKind.Timeout());
    }

    public static SqlErrorException newDefaultError(ErrorMessage message)
    {
        return newFatalError(message, null);
    }

    public static SqlErrorException newFatalError(ErrorMessage message, Exception cause)
    {
        return wrap(cause, message)
                .withKind(new ErrorKind.Fatal());
    }

    /**
     * Adds no kind of its own, unlike the neighbouring factories.
     */
    public static  SqlErrorException newPlainError(ErrorMessage message, Exception cause)
    {
        return wrap(cause, message);
    }

    public static SqlErrorException newCancelError(ErrorMessage message, Exception cause)
    {
        return wrap(cause, message)
                .withKind(new ErrorKind.Cancelled());
    }

    public static SqlErrorException newSimpleError(ErrorMessage result)
    {
        return fromErrorInfo(result);
    }

    /**
     * An ApiException passes through unchanged and the message is then ignored; anything else
     * becomes a SqlErrorException.
     */
    public static ApiException toApiException(Throwable e, ErrorMessage message)
    {
        if (e instanceof ApiException)
        {
            return (ApiException) e;
        }
        return SqlErrorException.fromThrowable(e, message);
    }

    public static ApiException wrapThrowable(Throwable e)
    {
        return toApiException(e, ErrorMessage.forThrowable(e).build());
    }

    public static ApiException wrapWithCategory(Throwable e, ErrorCategory category)
    {
        return toApiException(e, ErrorMessage.forThrowable(e).withCategory(category).build());
    }

    /**
     * The runtime exception's text comes from getErrorMessage with no ErrorMessage, so it is the
     * ApiException's own message, and the ApiException is kept as the cause.
     */
    public static RuntimeException toRuntimeException(ApiException apiException)
    {
        return new RuntimeException(getErrorMessage(null, apiException), apiException);
    }

    /**
     * Never returns normally; the built exception is always thrown.
     */
    public static SqlErrorException raise(String message) throws SqlErrorException
    {
        throw fromErrorInfo(new ErrorMessage.Builder().message(message).build());
    }

    /**
     * An existing SqlErrorException gets the message applied through withMessage. Any other
     * non-null throwable is first turned into a SqlErrorException from its own details, and a null
     * source yields a plain SqlErrorException built from the message.
     */
    public static SqlErrorException wrap(Throwable source, ErrorMessage message)
    {
        if (source instanceof  SqlErrorException)
        {
            return SqlErrorException.withMessage((SqlErrorException) source, message);
        }
        if (source != null)
        {
            SqlErrorException created = SqlErrorException.create(source, ErrorMessage.forThrowable(source).build());
            return SqlErrorException.withMessage(created, message);
        }
        return new SqlErrorException(message);
    }

    /**
     * For a SqlErrorException only the kind counts: it is returned when its kind is an instance of
     * kindClass, and a null kindClass gives null. Other exceptions are matched against
     * exceptionClass, by unwrapAs when asType is true or by a direct instance check otherwise.
     */
    public static ApiException findCause(Throwable e, Class kindClass, Class exceptionClass, boolean asType)
    {
        if (e instanceof SqlErrorException)
        {
            if (kindClass == null)
            {
                return null;
            }

            SqlErrorException sqlEx = (SqlErrorException) e;
            return kindClass.isInstance(sqlEx.getKind()) ? sqlEx : null;
        }

        if (asType)
        {
            return (ApiException) StringUtils.unwrapAs(e, exceptionClass);
        }

        return exceptionClass.isInstance(e) ? (ApiException) e : null;
    }

    public static boolean isNumberedError(Exception e)
    {
        return findCause(e, ErrorKind.Numbered.class, NumberedException.class, false) != null;
    }

    public static boolean isRetryableError(Exception e)
    {
        return findCause(e, ErrorKind.Retryable.class, RetryableException.class, false) != null;
    }

    public static boolean isTimeoutError(Exception e)
    {
        return findCause(e, ErrorKind.Timeout.class, OperationTimeoutException.class, false) != null;
    }

    public static boolean isFatalError(Exception e)
    {
        return findCause(e, ErrorKind.Fatal.class, FatalException.class, false) != null;
    }

    /**
     * A SqlErrorException answers for itself; for other exceptions the null kind class leaves only
     * the GeneralException check.
     */
    public static boolean isDriverError(Exception e)
    {
        if (e instanceof SqlErrorException)
        {
            return ((SqlErrorException) e).isDriverError();
        }
        return findCause(e, null, GeneralException.class, false) != null;
    }

    public static boolean isCancelError(Exception e)
    {
        return findCause(e, ErrorKind.Cancelled.class, CancelledException.class, false) != null;
    }

    /**
     * The as* variants pass asType true, so they match through unwrapAs instead of a direct
     * instance check.
     */
    public static ApiException asNumberedError(Exception e)
    {
        return findCause(e, ErrorKind.Numbered.class, NumberedException.class, true);
    }

    public static ApiException asRetryableError(Exception e)
    {
        return findCause(e, ErrorKind.Retryable.class, RetryableException.class, true);
    }

    public static ApiException asTimeoutError(Exception e)
    {
        return findCause(e, ErrorKind.Timeout.class, OperationTimeoutException.class, true);
    }

    public static ApiException asCancelError(Exception e)
    {
        return findCause(e, ErrorKind.Cancelled.class, CancelledException.class, true);
    }

    /**
     * Returns -1 when the exception has no Numbered kind and is not a NumberedException.
     */
    public static int getErrorNumber(ApiException apiException)
    {
        if (apiException instanceof SqlErrorException)
        {
            ErrorKind kind = ((SqlErrorException) apiException).getKind();
            if (kind instanceof ErrorKind.Numbered)
            {
                return ((ErrorKind.Numbered) kind).errorNumber;
            }
        }
        else if (apiException instanceof NumberedException)
        {
            return ((NumberedException) apiException).getErrorNumber();
        }
        return -1;
    }

    public static int getErrorState(ApiException apiException)
    {
        if (apiException instanceof SqlErrorException)
        {
            ErrorKind kind = ((SqlErrorException) apiException).getKind();

            if (kind instanceof ErrorKind.Numbered)
            {
                return ((ErrorKind.Numbered) kind).errorState;
            }
        }
        else if (apiException instanceof NumberedException)
        {
            return ((NumberedException) apiException).getErrorState();
        }

        return -1;
    }

    /**
     * Changes the state in place; exceptions of any other shape are left untouched.
     */
    public static void setErrorState(ApiException e, int errorState)
    {
        if (e instanceof SqlErrorException)
        {
            ErrorKind kind = ((SqlErrorException) e).getKind();
            if (kind instanceof ErrorKind.Numbered)
            {
                ((ErrorKind.Numbered) kind).errorState = errorState;
            }
        }
        else if (e instanceof NumberedException)
        {
            ((NumberedException) e).setErrorState(errorState);
        }
    }

    /**
     * Sets the context on a Numbered kind and copies its state and number only when they are not
     * -1, so -1 in the context keeps the current value. A NumberedException gets the context
     * through apply.
     */
    public static void applyContext(ApiException apiException, ErrorContext context)
    {
        if (apiException instanceof SqlErrorException && ((SqlErrorException) apiException).getKind() instanceof ErrorKind.Numbered)
        {
            ErrorKind.Numbered kind = (ErrorKind.Numbered) ((SqlErrorException) apiException).getKind();
            kind.context = context;
            if (context.getErrorState() != -1)
            {
                kind.errorState = context.getErrorState();
            }
            if (context.getErrorNumber() != -1)
            {
                kind.errorNumber = context.getErrorNumber();
            }
        }
        else if (apiException instanceof NumberedException)
        {
            context.apply(((NumberedException) apiException));
        }
    }

    /**
     * A SqlErrorException is changed in place and returned, with its kind cleared only when it
     * matches aClass. Any other ApiException is replaced by a new ApiException with the same
     * category and message.
     */
    public static ApiException clearCause(ApiException apiException, Class aClass)
    {
        if (apiException instanceof SqlErrorException)
        {
            SqlErrorException ex = (SqlErrorException) apiException;
            if (aClass.isInstance(ex.getKind()))
            {
                ex.withKind(null);
            }
            return ex;
        }
        return new ApiException(apiException.getCategory(), apiException.getMessage());
    }

    public static ApiException withoutNumberedKind(ApiException apiException)
    {
        return clearCause(apiException, ErrorKind.Numbered.class);
    }

    public static ApiException withoutTimeoutKind(ApiException apiException)
    {
        return clearCause(apiException, ErrorKind.Timeout.class);
    }

    public static SqlErrorException asSqlErrorException(Exception e)
    {
        // Inputs that are not a SqlErrorException are rebuilt from an ErrorMessage made from the
        // throwable.
        return e instanceof SqlErrorException ? (SqlErrorException) e : new SqlErrorException(ErrorMessage.forThrowable(e).build());
    }

    /**
     * Unlike getErrorCode, this reads exception.code from a SqlErrorException with no fallback to
     * the category when it is empty.
     */
    public static String getErrorCodeOf(ApiException apiException)
    {
        if (apiException instanceof SqlErrorException)
        {
            return ((SqlErrorException) apiException).getValue("exception.code");
        }
        return apiException.getCategory();
    }
}

/**
 * Turns the SQL error information of a driver error into a JDBC SQLException.
 */
interface SqlExceptionFactory {
	public SQLException create(SqlErrorInfo error);
}

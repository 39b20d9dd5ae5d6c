package RalnoMex;

/**
 * The driver's error: an ApiException that carries its ErrorMessage and the kind of failure.
 */
public class SqlErrorException extends ApiException
{
	private ErrorMessage errorMessage;
	private ErrorKind kind;

	public SqlErrorException(ErrorMessage errorMessage)
	{
		this(errorMessage, null);
	}

	private SqlErrorException(ErrorMessage errorMessage, Throwable cause)
	{
		super(errorMessage.getCategory() == null ? null : errorMessage.getCategory().toString(),
			errorMessage.getText(), cause);
		this.errorMessage = errorMessage;
	}

	public ErrorMessage getErrorMessage()
	{
		return errorMessage;
	}

	public String getValue(String key)
	{
		return errorMessage.getValue(key);
	}

	public ErrorKind getKind()
	{
		return kind;
	}

	public SqlErrorException withKind(ErrorKind kind)
	{
		this.kind = kind;
		return this;
	}

	/**
	 * True when the driver raised the error itself rather than passing on another.
	 */
	public boolean isDriverError()
	{
		return getCause() == null;
	}

	public static SqlErrorException create(Throwable cause, ErrorMessage errorMessage)
	{
		return new SqlErrorException(errorMessage, cause);
	}

	public static SqlErrorException fromThrowable(Throwable e, ErrorMessage errorMessage)
	{
		return create(e, errorMessage);
	}

	/**
	 * The same error told with another message: the kind is kept and the first error is the cause.
	 */
	public static SqlErrorException withMessage(SqlErrorException source, ErrorMessage errorMessage)
	{
		return create(source, errorMessage).withKind(source.getKind());
	}
}

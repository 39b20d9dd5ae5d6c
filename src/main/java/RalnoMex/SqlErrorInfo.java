package RalnoMex;

/**
 * What a JDBC SQLException is made of: severity, SQLState, vendor code and message.
 */
public class SqlErrorInfo
{
	private int severity;
	private String state;
	private int code;
	private String message;

	public SqlErrorInfo(int severity, String state, int code, String message)
	{
		this.severity = severity;
		this.state = state;
		this.code = code;
		this.message = message;
	}

	public int getSeverity()
	{
		return severity;
	}

	public String getState()
	{
		return state;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}
}

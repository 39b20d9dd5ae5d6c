package RalnoMex;

/**
 * How a request ended: the rows it gave and the error of its reply, if any.
 */
public class CommandResult
{
	private int rowCount;
	private ApiException error;

	public CommandResult(int rowCount, ApiException error)
	{
		this.rowCount = rowCount;
		this.error = error;
	}

	public int getRowCount()
	{
		return rowCount;
	}

	public ApiException getError()
	{
		return error;
	}
}

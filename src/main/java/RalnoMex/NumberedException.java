package RalnoMex;

/**
 * An error with an error number and state.
 */
public class NumberedException extends ApiException
{
	private int errorNumber;
	private int errorState;

	public NumberedException(String category, String message, int errorNumber)
	{
		super(category, message);
		this.errorNumber = errorNumber;
	}

	public int getErrorNumber()
	{
		return errorNumber;
	}

	public int getErrorState()
	{
		return errorState;
	}

	public void setErrorState(int errorState)
	{
		this.errorState = errorState;
	}
}

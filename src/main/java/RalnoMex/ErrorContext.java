package RalnoMex;

/**
 * The error number and state a numbered error is given; -1 leaves a value unset.
 */
public class ErrorContext
{
	private int errorNumber;
	private int errorState;

	public ErrorContext(int errorNumber, int errorState)
	{
		this.errorNumber = errorNumber;
		this.errorState = errorState;
	}

	public int getErrorNumber()
	{
		return errorNumber;
	}

	public int getErrorState()
	{
		return errorState;
	}

	public void apply(NumberedException e)
	{
		if (errorState != -1)
		{
			e.setErrorState(errorState);
		}
	}
}

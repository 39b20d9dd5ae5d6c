package RalnoMex;

/**
 * An error of an operation that did not finish in time.
 */
public class OperationTimeoutException extends ApiException
{
	public OperationTimeoutException(String category, String message)
	{
		super(category, message);
	}
}

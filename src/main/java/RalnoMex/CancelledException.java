package RalnoMex;

/**
 * An error of an operation that was cancelled.
 */
public class CancelledException extends ApiException
{
	public CancelledException(String category, String message)
	{
		super(category, message);
	}
}

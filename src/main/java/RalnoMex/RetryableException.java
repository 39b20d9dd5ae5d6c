package RalnoMex;

/**
 * An error of an operation that may succeed when tried again.
 */
public class RetryableException extends ApiException
{
	public RetryableException(String category, String message)
	{
		super(category, message);
	}
}

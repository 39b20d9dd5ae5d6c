package RalnoMex;

/**
 * An error of an operation that cannot go on.
 */
public class FatalException extends ApiException
{
	public FatalException(String category, String message)
	{
		super(category, message);
	}
}

package RalnoMex;

/**
 * An error raised by the driver itself.
 */
public class GeneralException extends ApiException
{
	public GeneralException(String category, String message)
	{
		super(category, message);
	}
}

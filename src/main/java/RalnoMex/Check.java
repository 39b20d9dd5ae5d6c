package RalnoMex;

/**
 * A condition the code holds to: an error when it does not.
 */
public class Check
{
	public static void check(boolean condition) throws ApiException
	{
		check(condition, "An internal condition does not hold.");
	}

	public static void check(boolean condition, String message) throws ApiException
	{
		if (!condition)
		{
			throw ErrorFactory.sqlError(message);
		}
	}
}

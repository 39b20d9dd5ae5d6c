package RalnoMex;

import java.util.logging.Logger;

/**
 * Errors that are not passed on to a caller go to the "RalnoMex" java.util.logging logger.
 */
public class ErrorLogger
{
	public static void logError(Throwable e)
	{
		Logger.getLogger("RalnoMex").warning(e.getClass().getSimpleName() + ": " + e.getMessage());
	}
}

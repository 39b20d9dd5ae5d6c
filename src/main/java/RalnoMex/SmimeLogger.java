/*
 * Passes error callbacks to whichever of the two logger kinds it was built with, adding the prefix
 * "SMIME: " and keeping the level; text and data callbacks are ignored.
 */
package RalnoMex;

/**
 * A helper class handling the call back for logging.
 */
class SmimeLogger implements LogListener
{
	private LegacyLogger legacyLogger = null;
	private AppLogger logger = null;

	public SmimeLogger(LegacyLogger logger)
	{
		legacyLogger = logger;
		this.logger = null;
	}

	public SmimeLogger(AppLogger logger)
	{
		legacyLogger = null;
		this.logger = logger;
	}

	@Override
	public void reportError(int level, String message)
	{
		// Each constructor leaves exactly one logger non-null, so only one branch runs.
		if (legacyLogger != null)
			legacyLogger.log(level, "SMIME: " + message);
		if (logger != null)
			logger.log(level, "SMIME: " + message);
	}

	@Override
	public void reportText(String name, String value, String file, String filename)
	{
	}

	@Override
	public void reportData(String contentType, String subContentType, String filename, byte[] buffer)
	{
	}
}

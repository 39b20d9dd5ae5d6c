package RalnoMex;

/**
 * The level of a report, with the Verbosity from which the log holds it.
 */
public enum LogLevel
{
	WARNING(1);

	private int verbosity;

	LogLevel(int verbosity)
	{
		this.verbosity = verbosity;
	}

	public int getVerbosity()
	{
		return verbosity;
	}
}

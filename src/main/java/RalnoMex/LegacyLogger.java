package RalnoMex;

/**
 * A log target of the older components: a line with its level.
 */
interface LegacyLogger
{
	void log(int level, String message);
}

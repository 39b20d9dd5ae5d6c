package RalnoMex;

/**
 * An application's log target: a line with its level.
 */
interface AppLogger
{
	void log(int level, String message);
}

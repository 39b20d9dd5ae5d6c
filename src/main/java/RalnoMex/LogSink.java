package RalnoMex;

/**
 * Takes a processor's reports and its log lines (level, message and the operation that logged it).
 */
interface LogSink extends LogListener
{
	void log(int level, String message, String procName);
}

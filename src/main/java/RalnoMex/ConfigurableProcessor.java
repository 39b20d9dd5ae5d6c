package RalnoMex;

/**
 * A processor that logs: at its log level it writes log lines, and it writes data to log files named by
 * their extension.
 */
interface ConfigurableProcessor
{
	int getLogLevel();

	void log(int level, String message, String procName);

	void writeLogData(String fileExt, byte[] data, int offset, int length);

	void appendLogData(String fileExt, byte[] data, int offset, int length);

	boolean isVerbose();
}

package RalnoMex;

/**
 * A log: log writes an entry when the log is open and accepts the entry's level (at most maxLevel, the
 * Verbosity), as passThrough gives it, after the prefix of what the log belongs to. This base has no
 * place to write to and is never open; a log that writes (CallbackWriter) says where.
 */
public class LoggerBase
{
	protected int maxLevel;
	private LoggerHandle handle;
	private int count;

	/**
	 * @param name the log's name.
	 */
	public LoggerBase(LoggerHandle handle, String name)
	{
		this.handle = handle;
	}

	protected boolean isOpen()
	{
		return false;
	}

	/**
	 * Writes the index-th line of the log.
	 */
	protected void writeValue(int index, String value)
	{
	}

	protected LogEntry passThrough(LogEntry entry)
	{
		return entry;
	}

	public boolean accepts(int level, LogEntry entry)
	{
		return level <= maxLevel;
	}

	public synchronized void log(int level, LogEntry entry)
	{
		LogEntry line = isOpen() && accepts(level, entry) ? passThrough(entry) : null;
		if (line != null)
		{
			String prefix = handle == null ? null : handle.getLogPrefix();
			writeValue(++count, (StringUtils.isEmpty(prefix) ? "" : prefix + "\t") + line);
		}
	}

	public void close()
	{
	}
}

package RalnoMex;

import java.time.LocalDateTime;

/**
 * A line of a log: its module (EXEC, HTTP, ...), its text and when it was made.
 */
public class LogEntry
{
	private String module;
	private String message;
	private LocalDateTime time = LocalDateTime.now();

	public LogEntry(String module, String message)
	{
		this.module = module;
		this.message = message;
	}

	@Override
	public String toString()
	{
		return time + "\t[" + module + "]\t" + message;
	}
}

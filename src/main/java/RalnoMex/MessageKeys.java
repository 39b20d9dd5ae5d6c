package RalnoMex;

/**
 * The modules a line of the log belongs to (LogModules).
 */
public class MessageKeys
{
	public static final String STATEMENT = "EXEC";
}

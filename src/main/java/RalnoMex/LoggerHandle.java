package RalnoMex;

/**
 * What a log belongs to: its lines begin with its prefix (LogPrefix).
 */
public interface LoggerHandle
{
	String getLogPrefix();
}

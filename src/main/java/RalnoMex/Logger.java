package RalnoMex;

/**
 * Where a part writes what it reports (the connection's log).
 */
public interface Logger
{
	void log(String message, LogLevel level);
}

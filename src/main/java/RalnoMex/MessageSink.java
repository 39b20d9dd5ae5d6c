package RalnoMex;

/**
 * Where a log's lines go.
 */
public interface MessageSink
{
	void write(String line);
}

package RalnoMex;

/**
 * Looks up the text of a message by its id in a message bundle.
 */
public interface MessageResolver
{
	String resolve(String file, String messageId);
}

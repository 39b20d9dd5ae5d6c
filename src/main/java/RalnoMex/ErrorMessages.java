package RalnoMex;

/**
 * Names of the message bundles the error texts are looked up in.
 */
public class ErrorMessages
{
	public static final String DEFAULT_BUNDLE = "errors";
}

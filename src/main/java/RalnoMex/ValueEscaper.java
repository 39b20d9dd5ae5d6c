package RalnoMex;

/**
 * Escapes a value for a quoted string of a Drive query: \ and ' get a \ before them.
 */
public class ValueEscaper
{
	public static String escape(String value)
	{
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
	}
}

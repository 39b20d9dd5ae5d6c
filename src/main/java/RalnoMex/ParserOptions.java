package RalnoMex;

/**
 * How a DelimitedParser reads its text.
 */
public class ParserOptions
{
	/**
	 * Whether double quotes enclose a value (TRUE) or are text (FALSE).
	 */
	public enum Mode
	{
		TRUE, FALSE
	}
}

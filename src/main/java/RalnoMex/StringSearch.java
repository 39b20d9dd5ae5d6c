package RalnoMex;

import java.util.Locale;

/**
 * Finds a text in another as SQL's CHARINDEX does, case aside in the rules of a locale.
 */
public class StringSearch
{
	/**
	 * The position (from 1) of the first what in the text at or after the position from (from 1; 0 or
	 * less: from the start), 0 when there is none.
	 */
	public static int indexOf(Locale locale, String text, String what, int from)
	{
		return text.toLowerCase(locale).indexOf(what.toLowerCase(locale), Math.max(from - 1, 0)) + 1;
	}
}

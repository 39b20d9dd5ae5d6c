package RalnoMex;

import java.util.Locale;

/**
 * The results formula functions share.
 */
public class ValueFactory
{
	/**
	 * No value: an array cell without values.
	 */
	public static final Result EMPTY = new IndexedCell(new Object[0], -1, Locale.ROOT);
}

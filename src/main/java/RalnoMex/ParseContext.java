package RalnoMex;

import java.util.Locale;

/**
 * What a formula is read and computed with: its locale.
 */
public class ParseContext
{
	private Locale locale;

	public ParseContext(Locale locale)
	{
		this.locale = locale;
	}

	public Locale getLocale()
	{
		return locale;
	}
}

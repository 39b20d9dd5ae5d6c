package RalnoMex;

/**
 * How SQL is written for a source: getFormatter(true) writes names [bracketed], getFormatter(false) the text
 * of a value as it is (the literal that holds it is quoted where it is written).
 */
public class Dialect
{
	private boolean names;

	public Dialect getFormatter(boolean names)
	{
		Dialect formatter = new Dialect();
		formatter.names = names;
		return formatter;
	}

	public String format(String text)
	{
		return names ? SqlExecutor.quote(text) : text;
	}
}

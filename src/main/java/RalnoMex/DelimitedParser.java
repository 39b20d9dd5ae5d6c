package RalnoMex;

/**
 * Reads delimited values (a,b,"c, d"): a value in double quotes may hold the delimiter and "" for a
 * quote (quotes mode TRUE); with escapes enabled \ takes the next character as it is. The text may come
 * in parts (parse); finish ends the last value. Each value goes to the collector.
 */
public class DelimitedParser
{
	private ValueCollector collector;
	private String delimiter;
	private boolean quotes;
	private boolean escapes = true;
	private StringBuilder value = new StringBuilder();
	private boolean quoted;
	private boolean escaped;
	private char previous;

	public DelimitedParser(ValueCollector collector, String delimiter, ParserOptions.Mode mode)
	{
		this.collector = collector;
		this.delimiter = delimiter;
		this.quotes = mode == ParserOptions.Mode.TRUE;
	}

	public void setEscapeEnabled(boolean escapes)
	{
		this.escapes = escapes;
	}

	public void parse(char[] text)
	{
		for (char c : text)
		{
			if (escaped)
			{
				value.append(c);
				escaped = false;
			}
			else if (escapes && c == '\\')
			{
				escaped = true;
			}
			else if (quotes && c == '"')
			{
				if (!quoted && previous == '"')
				{
					value.append('"');
				}
				quoted = !quoted;
			}
			else if (!quoted && delimiter.indexOf(c) == 0)
			{
				collector.add(value.toString());
				value.setLength(0);
			}
			else
			{
				value.append(c);
			}
			previous = c;
		}
	}

	public void finish() throws ApiException
	{
		if (quoted)
		{
			throw ErrorFactory.sqlError("A quote is not closed in [{0}].", value.toString());
		}
		collector.add(value.toString());
		value.setLength(0);
	}
}

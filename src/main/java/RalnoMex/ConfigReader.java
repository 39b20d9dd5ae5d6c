package RalnoMex;

import java.util.Hashtable;

/**
 * Reads a connection string: Name=Value pairs split by ';'. A value may be quoted with ' or ",
 * so that it can hold ';' and '='; a quote is written twice inside a quoted value.
 */
public class ConfigReader
{
	public static Hashtable parse(String text) throws ApiException
	{
		Hashtable<String, String> pairs = new Hashtable<String, String>();
		if (text == null)
		{
			return pairs;
		}
		int i = 0;
		int length = text.length();
		while (i < length)
		{
			int equals = text.indexOf('=', i);
			int semicolon = text.indexOf(';', i);
			if (equals < 0 || (semicolon >= 0 && semicolon < equals))
			{
				String rest = (semicolon < 0 ? text.substring(i) : text.substring(i, semicolon)).trim();
				if (rest.length() > 0)
				{
					throw ErrorFactory.dataSourceError("The connection string is not valid: [{0}] has no value.", rest);
				}
				i = semicolon < 0 ? length : semicolon + 1;
				continue;
			}
			String name = text.substring(i, equals).trim();
			i = equals + 1;
			while (i < length && text.charAt(i) == ' ')
			{
				i++;
			}
			StringBuilder value = new StringBuilder();
			if (i < length && (text.charAt(i) == '\'' || text.charAt(i) == '"'))
			{
				char quote = text.charAt(i++);
				while (true)
				{
					if (i >= length)
					{
						throw ErrorFactory.dataSourceError("The connection string is not valid: the value of [{0}] has no closing quote.", name);
					}
					char c = text.charAt(i++);
					if (c == quote && i < length && text.charAt(i) == quote)
					{
						i++;
					}
					else if (c == quote)
					{
						break;
					}
					value.append(c);
				}
				semicolon = text.indexOf(';', i);
				i = semicolon < 0 ? length : semicolon + 1;
			}
			else
			{
				semicolon = text.indexOf(';', i);
				int end = semicolon < 0 ? length : semicolon;
				value.append(text.substring(i, end).trim());
				i = end + 1;
			}
			pairs.put(name, value.toString());
		}
		return pairs;
	}

	/**
	 * The table of the connection with the name; null, or an error when required, if there is none.
	 */
	public static Dataset read(ConnectionConfig connection, String table, boolean required) throws ApiException
	{
		Dataset[] found = connection.getTables(null, null, table);
		if (found.length == 0 && required)
		{
			throw ErrorFactory.sqlError("The table [{0}] does not exist.", table);
		}
		return found.length == 0 ? null : found[0];
	}

	/**
	 * The name of a kind of statement, as messages give it (DELETE).
	 */
	public static String describe(StatementType type)
	{
		return type.name();
	}
}

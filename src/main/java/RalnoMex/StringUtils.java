package RalnoMex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import com.google.gson.JsonPrimitive;

/**
 * Text helpers shared by the driver and its components.
 */
public class StringUtils
{
	public static boolean isEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	public static boolean isNullOrEmpty(String value)
	{
		return isEmpty(value);
	}

	public static String orDefault(String value, String defaultValue)
	{
		return isEmpty(value) ? defaultValue : value;
	}

	/**
	 * True when the two texts are the same, case aside.
	 */
	public static boolean matches(String expected, String value)
	{
		return expected == null ? value == null : expected.equalsIgnoreCase(value);
	}

	/**
	 * The family of the running system: Windows, Mac or Unix.
	 */
	public static String getOsName()
	{
		String name = System.getProperty("os.name", "").toLowerCase();
		if (name.startsWith("windows"))
		{
			return "Windows";
		}
		return name.startsWith("mac") ? "Mac" : "Unix";
	}

	public static byte[] toBytes(String value)
	{
		return value.getBytes(StandardCharsets.UTF_8);
	}

	public static String messageOf(Throwable e)
	{
		if (e == null)
		{
			return "";
		}
		return isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage();
	}

	/**
	 * The first exception of the given class in the chain of causes, or null.
	 */
	public static Throwable unwrapAs(Throwable e, Class type)
	{
		for (Throwable cause = e; cause != null; cause = cause.getCause())
		{
			if (type.isInstance(cause))
			{
				return cause;
			}
		}
		return null;
	}

	public static boolean isBlank(String value)
	{
		return value == null || value.trim().length() == 0;
	}

	public static boolean equalsIgnoreCase(String first, String second)
	{
		return first == null ? second == null : first.equalsIgnoreCase(second);
	}

	public static boolean isEqual(String first, String second)
	{
		return equalsIgnoreCase(first, second);
	}

	public static boolean isEqualIgnoreCase(String first, String second)
	{
		return equalsIgnoreCase(first, second);
	}

	/**
	 * True when the texts are equal as the query engine compares them: case aside.
	 */
	public static boolean textEquals(String first, String second)
	{
		return equalsIgnoreCase(first, second);
	}

	/**
	 * True for true, yes, on and 1, false for other texts, the default when there is no text.
	 */
	public static boolean toBoolean(String value, boolean defaultValue)
	{
		if (isBlank(value))
		{
			return defaultValue;
		}
		String text = value.trim();
		return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes") || text.equalsIgnoreCase("on") || text.equals("1");
	}

	public static boolean parseBoolean(String value, boolean defaultValue)
	{
		return toBoolean(value, defaultValue);
	}

	public static String booleanToString(boolean value)
	{
		return value ? "true" : "false";
	}

	public static int toInt(String value, int defaultValue)
	{
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (RuntimeException ex)
		{
			return defaultValue;
		}
	}

	public static int parseIntOr(String value, int defaultValue)
	{
		return toInt(value, defaultValue);
	}

	public static String intToString(int value)
	{
		return String.valueOf(value);
	}

	public static boolean contains(String text, String part, boolean ignoreCase)
	{
		if (text == null || part == null)
		{
			return false;
		}
		return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
	}

	public static boolean containsValue(String[] values, String value, boolean ignoreCase)
	{
		for (int i = 0; values != null && i < values.length; i++)
		{
			if (ignoreCase ? equalsIgnoreCase(values[i], value) : values[i] != null && values[i].equals(value))
			{
				return true;
			}
		}
		return false;
	}

	public static String getMessage(Throwable e)
	{
		return messageOf(e);
	}

	/**
	 * The parts of a text split at a separator, trimmed.
	 */
	public static String[] split(String text, String separator)
	{
		return split(text, false, separator, true);
	}

	/**
	 * The parts of a text split at a separator; with quotes, a separator inside ' or " does not split
	 * and the quotes are taken off.
	 */
	public static String[] split(String text, boolean quotes, String separator, boolean trim)
	{
		Vector<String> parts = new Vector<String>();
		StringBuilder part = new StringBuilder();
		char quote = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (quotes && quote == 0 && (c == '"' || c == '\''))
			{
				quote = c;
			}
			else if (quotes && c == quote)
			{
				quote = 0;
			}
			else if (quote == 0 && text.startsWith(separator, i))
			{
				parts.addElement(trim ? part.toString().trim() : part.toString());
				part.setLength(0);
				i += separator.length() - 1;
			}
			else
			{
				part.append(c);
			}
		}
		parts.addElement(trim ? part.toString().trim() : part.toString());
		return toArray(parts);
	}

	public static String[] toArray(Vector<String> values)
	{
		return values.toArray(new String[values.size()]);
	}

	public static ArrayList<String> toList(String[] values)
	{
		ArrayList<String> list = new ArrayList<String>();
		Collections.addAll(list, values);
		return list;
	}

	public static Enumeration keys(HashMap map)
	{
		return Collections.enumeration(map.keySet());
	}

	/**
	 * The name, or the name with _1, _2, ... when it is used already; the name given is then used.
	 */
	public static String makeUnique(HashSet<String> used, String name, boolean ignoreCase, String separator)
	{
		String unique = name;
		for (int i = 1; used.contains(ignoreCase ? unique.toLowerCase() : unique); i++)
		{
			unique = name + separator + i;
		}
		used.add(ignoreCase ? unique.toLowerCase() : unique);
		return unique;
	}

	/**
	 * The text encoded for a URL (a space as %20).
	 */
	public static String encode(String text)
	{
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}

	public static String normalize(String text)
	{
		return encode(text);
	}

	public static String normalizeKey(String key)
	{
		return key == null ? null : key.toLowerCase();
	}

	/**
	 * The text in single quotes, its quotes escaped.
	 */
	public static String quote(String text)
	{
		return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	/**
	 * The pattern with {0} filled with the value, its quotes escaped.
	 */
	public static String quoteIdentifier(String pattern, String value)
	{
		return Messages.format(pattern, value.replace("\\", "\\\\").replace("'", "\\'"));
	}

	/**
	 * Tells a request where its replies give errors: the paths of the message and of the code, and
	 * the codes that mean the request may be tried again. The match and format name how the codes
	 * compare (EQUALS) and the form of the replies (json), the only ones the driver uses.
	 */
	public static void configureErrors(ResponseBuilder item, String[] messagePaths, String[] codePaths, String[] codePath,
		String[] retryCodes, String match, String successPath, String successValue, String format)
	{
		item.set("errormessagepath", String.join(",", messagePaths));
		item.set("errorcodepath", String.join(",", codePath != null ? codePath : codePaths));
		item.set("ratelimitcodes", String.join(",", retryCodes));
	}

	/**
	 * Copies the values of a record to another; with overwrite false a value the other holds stays.
	 */
	public static void copyParams(ResponseBuilder from, ResponseBuilder to, boolean overwrite)
	{
		for (String name : from.getNames())
		{
			if (from.get(name) != null && (overwrite || to.get(name) == null))
			{
				to.set(name, from.get(name));
			}
		}
	}

	/**
	 * The regular expression of a SQL LIKE pattern: % any text, _ any character, \\ before either to take it as it is.
	 */
	public static String likeToPattern(String like)
	{
		char escape = '\\';
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < like.length(); i++)
		{
			char c = like.charAt(i);
			if (c == escape && i + 1 < like.length())
			{
				sb.append(java.util.regex.Pattern.quote(String.valueOf(like.charAt(++i))));
			}
			else if (c == '%')
			{
				sb.append(".*");
			}
			else if (c == '_')
			{
				sb.append('.');
			}
			else
			{
				sb.append(java.util.regex.Pattern.quote(String.valueOf(c)));
			}
		}
		return sb.toString();
	}

	public static boolean equals(String first, String second)
	{
		return equalsIgnoreCase(first, second);
	}

	public static boolean getBoolean(String value, boolean defaultValue)
	{
		return toBoolean(value, defaultValue);
	}

	/**
	 * True when the text begins with the other, case aside (the table id_0 of the spreadsheet id).
	 */
	public static boolean matchesText(String text, String start)
	{
		return text != null && start != null && text.toLowerCase().startsWith(start.toLowerCase());
	}

	public static String replace(String text, String part, String replacement)
	{
		return text == null ? null : text.replace(part, replacement);
	}

	/**
	 * Compares the number a text holds (0 when it holds none) with a number.
	 */
	public static int compareValues(String value, int number)
	{
		return Integer.compare(toInt(value, 0), number);
	}

	/**
	 * The text as a JSON string, in quotes.
	 */
	public static String toJsonString(String text)
	{
		return text == null ? "null" : new JsonPrimitive(text).toString();
	}

	public static long parseLong(String text, long defaultValue)
	{
		try
		{
			return Long.parseLong(text.trim());
		}
		catch (RuntimeException ex)
		{
			return defaultValue;
		}
	}

	public static byte[] readAll(InputStream stream) throws ApiException
	{
		try
		{
			return stream.readAllBytes();
		}
		catch (IOException ex)
		{
			throw ErrorFactory.wrap(ex);
		}
	}

	public static byte[] readFile(String path) throws ApiException
	{
		try
		{
			return Files.readAllBytes(Paths.get(path));
		}
		catch (IOException ex)
		{
			throw ErrorFactory.wrap(ex);
		}
	}

	public static boolean fileExists(File file)
	{
		return file.exists();
	}

	/**
	 * The name of the file a path names, after the path is resolved.
	 */
	public static String getFileName(String path) throws IOException
	{
		return new File(path).getCanonicalFile().getName();
	}

	/**
	 * True for a path that names a device rather than a file (/dev/stdout).
	 */
	public static boolean isSpecialPath(String path)
	{
		return path.startsWith("/dev/");
	}

	public static boolean sameText(String first, String second)
	{
		return equalsIgnoreCase(first, second);
	}

	/**
	 * True when the text begins with the prefix (case aside when ignoreCase).
	 */
	public static boolean matchesPrefix(String text, String prefix, boolean ignoreCase)
	{
		return text != null && prefix != null && text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	/**
	 * A number as text: a whole number without a fraction (9, not 9.0), others as Double.toString.
	 */
	public static String formatDouble(double value)
	{
		if (value == Math.rint(value) && Math.abs(value) < 1e15)
		{
			return Long.toString((long) value);
		}
		return Double.toString(value);
	}
}

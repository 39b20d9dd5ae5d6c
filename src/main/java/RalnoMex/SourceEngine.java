package RalnoMex;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * A JSON document loaded from a text, read by paths ($.a.b[0], ['a b']). Its options (name=value) are
 * kept as given; it reads only while enabled.
 */
public class SourceEngine
{
	private static final Pattern PATH_PART = Pattern.compile("\\.([^.\\[]+)|\\[(\\d+)\\]|\\['([^']*)'\\]");

	private boolean enabled;
	private Hashtable<String, String> options = new Hashtable<String, String>();
	private JsonElement document;

	/**
	 * @param owner the component the engine works for, if any.
	 */
	public SourceEngine(Object owner)
	{
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setOption(String option)
	{
		int equals = option.indexOf('=');
		options.put(option.substring(0, equals).trim().toLowerCase(), option.substring(equals + 1).trim());
	}

	public void load(String text)
	{
		try
		{
			document = JsonParser.parseString(text);
		}
		catch (RuntimeException ex)
		{
			document = null;
		}
	}

	/**
	 * The value at the path: a value as its text, an object or array as JSON; null when there is none.
	 */
	public String select(String path) throws ApiException
	{
		if (!enabled || document == null)
		{
			return null;
		}
		JsonElement node = document;
		Matcher part = PATH_PART.matcher(path);
		int at = path.startsWith("$") ? 1 : 0;
		while (node != null && at < path.length())
		{
			if (!part.find(at) || part.start() != at)
			{
				throw ErrorFactory.sqlError("[{0}] is not a JSON path.", path);
			}
			if (part.group(2) != null)
			{
				int index = Integer.parseInt(part.group(2));
				node = node.isJsonArray() && index < node.getAsJsonArray().size() ? node.getAsJsonArray().get(index) : null;
			}
			else
			{
				String name = part.group(1) != null ? part.group(1) : part.group(3);
				node = node.isJsonObject() ? node.getAsJsonObject().get(name) : null;
			}
			at = part.end();
		}
		return node == null || node.isJsonNull() ? null : node.isJsonPrimitive() ? node.getAsString() : node.toString();
	}

	/**
	 * Lets the document go.
	 */
	public void shutdown()
	{
		document = null;
		enabled = false;
	}
}

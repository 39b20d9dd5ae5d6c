package RalnoMex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * A JSON document built value by value: a path such as /json/requests[0]/deleteSheet/sheetId names the
 * place of a value (the first name, json in any case, is the document; [n] is the n-th element of an array).
 */
public class JsonBody
{
	private JsonObject root = new JsonObject();

	/**
	 * Writes a text as the JSON value of the type; an empty text is left out.
	 */
	public void put(String path, String value, ValueType type) throws ApiException
	{
		if (StringUtils.isEmpty(value))
		{
			return;
		}
		if (type == ValueType.STRING)
		{
			place(path, new JsonPrimitive(value));
		}
		else if (type == ValueType.BOOLEAN)
		{
			place(path, new JsonPrimitive(Boolean.valueOf(StringUtils.toBoolean(value, false))));
		}
		else
		{
			try
			{
				place(path, new JsonPrimitive(new java.math.BigDecimal(value.trim())));
			}
			catch (NumberFormatException ex)
			{
				throw ErrorFactory.sqlError("The value [{0}] is not a number.", value);
			}
		}
	}

	/**
	 * Writes a JSON text (a number, "a string", true, an object) at the path.
	 */
	public void put(String path, String json) throws ApiException
	{
		try
		{
			place(path, JsonParser.parseString(json));
		}
		catch (RuntimeException ex)
		{
			throw ErrorFactory.sqlError("The value [{0}] is not JSON.", json);
		}
	}

	private void place(String path, JsonElement value)
	{
		String[] names = (path.startsWith("/") ? path.substring(1) : path).split("/");
		JsonElement node = root;
		for (int i = 1; i < names.length; i++)
		{
			String name = names[i];
			int index = -1;
			if (name.endsWith("]") && name.indexOf('[') > 0)
			{
				index = Integer.parseInt(name.substring(name.indexOf('[') + 1, name.length() - 1));
				name = name.substring(0, name.indexOf('['));
			}
			boolean last = i == names.length - 1;
			JsonObject object = node.getAsJsonObject();
			if (index < 0)
			{
				if (last)
				{
					object.add(name, value);
					return;
				}
				if (!object.has(name) || !object.get(name).isJsonObject())
				{
					object.add(name, new JsonObject());
				}
				node = object.get(name);
				continue;
			}
			if (!object.has(name) || !object.get(name).isJsonArray())
			{
				object.add(name, new JsonArray());
			}
			JsonArray array = object.getAsJsonArray(name);
			while (array.size() <= index)
			{
				array.add(last ? JsonNull.INSTANCE : new JsonObject());
			}
			if (last)
			{
				array.set(index, value);
				return;
			}
			if (!array.get(index).isJsonObject())
			{
				array.set(index, new JsonObject());
			}
			node = array.get(index);
		}
	}

	@Override
	public String toString()
	{
		return root.toString();
	}
}

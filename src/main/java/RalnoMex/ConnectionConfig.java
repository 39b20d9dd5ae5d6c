package RalnoMex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The driver's connection object: the connection properties given, looked up by name case aside,
 * with the defaults of the property table (ConnectionProperties5) for those not given.
 */
public class ConnectionConfig
{
	private static Hashtable<String, String> defaults;

	private Hashtable<String, String> properties = new Hashtable<String, String>();
	private Vector<String> names = new Vector<String>();

	public ConnectionConfig(Hashtable given)
	{
		Enumeration keys = given.keys();
		while (keys.hasMoreElements())
		{
			String name = (String) keys.nextElement();
			if (!properties.containsKey(name.toLowerCase()))
			{
				names.addElement(name);
			}
			properties.put(name.toLowerCase(), String.valueOf(given.get(name)));
		}
	}

	static synchronized Hashtable<String, String> getDefaults()
	{
		if (defaults == null)
		{
			defaults = new Hashtable<String, String>();
			String[] table = ConnectionProperties5.instance.getProperties();
			for (int i = 0; i < table.length; i += 19)
			{
				defaults.put(table[i].toLowerCase(), table[i + 3]);
			}
		}
		return defaults;
	}

	/**
	 * The value given for the property, else its default, else null.
	 */
	public String getProperty(String name)
	{
		String value = properties.get(name.toLowerCase());
		return value != null ? value : getDefaults().get(name.toLowerCase());
	}

	public boolean getBoolean(String name, boolean defaultValue)
	{
		String value = getProperty(name);
		return StringUtils.isEmpty(value) ? defaultValue : "true".equalsIgnoreCase(value);
	}

	/**
	 * The names of the properties given, as they were written.
	 */
	public Vector<String> getPropertyNames()
	{
		return names;
	}
}

package RalnoMex;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * A record of named values: the item an operation reads its inputs from, and each row it gives.
 * Names are not case-sensitive; the order in which they were first set is kept.
 *
 * A record of a sheet's values is read by position first (getColumns: the row key, the next-row
 * marker, then the cells); the handlers of the request name the positions (setColumnIndexes) and
 * toRow gives the named row.
 */
public class ResponseBuilder
{
	private String name;
	private Vector<String> names = new Vector<String>();
	private Hashtable<String, String> values = new Hashtable<String, String>();
	private Hashtable<String, String> known = new Hashtable<String, String>();
	private Vector<String> columns = new Vector<String>();
	private HashMap columnIndexes = new HashMap();
	private boolean skipped;
	private boolean parsed;

	public String get(String key)
	{
		return values.get(key.toLowerCase());
	}

	public String getValue(String key)
	{
		return get(key);
	}

	/**
	 * Sets a value; null clears it, the name stays.
	 */
	public void set(String key, String value)
	{
		String lower = key.toLowerCase();
		if (!known.containsKey(lower))
		{
			known.put(lower, key);
			names.addElement(key);
		}
		if (value == null)
		{
			values.remove(lower);
		}
		else
		{
			values.put(lower, value);
		}
	}

	public void setValue(String key, String value)
	{
		set(key, value);
	}

	public void put(String key, String value)
	{
		set(key, value);
	}

	/**
	 * The number of values the name holds: 0 when it is unset or empty.
	 */
	public int getCount(String key)
	{
		return StringUtils.isEmpty(get(key)) ? 0 : 1;
	}

	/**
	 * The values by lower-case name; clearing it empties the record.
	 */
	public Hashtable<String, String> getValues()
	{
		return values;
	}

	public Vector<String> getNames()
	{
		return names;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public ResponseBuilder copy()
	{
		ResponseBuilder copy = new ResponseBuilder();
		copy.name = name;
		Enumeration<String> keys = names.elements();
		while (keys.hasMoreElements())
		{
			String key = keys.nextElement();
			copy.set(key, get(key));
		}
		return copy;
	}

	public Vector<String> getColumns()
	{
		return columns;
	}

	public HashMap getColumnIndexes()
	{
		return columnIndexes;
	}

	public void setColumnIndexes(HashMap columnIndexes)
	{
		this.columnIndexes = columnIndexes;
	}

	/**
	 * True when the reader of a response record has given its rows itself.
	 */
	public boolean isParsed()
	{
		return parsed;
	}

	public void setParsed(boolean parsed)
	{
		this.parsed = parsed;
	}

	public boolean isSkipped()
	{
		return skipped;
	}

	public void setSkipped(boolean skipped)
	{
		this.skipped = skipped;
	}

	/**
	 * The record's cells by the names of their positions, in the order of the positions; a named
	 * position the record does not reach is null.
	 */
	public ResponseBuilder toRow()
	{
		String[] byIndex = new String[columns.size() + columnIndexes.size()];
		Iterator entries = columnIndexes.keySet().iterator();
		while (entries.hasNext())
		{
			String key = (String) entries.next();
			int index = ((Integer) columnIndexes.get(key)).intValue();
			if (index < byIndex.length && !key.equalsIgnoreCase("rows@next"))
			{
				byIndex[index] = key;
			}
		}
		ResponseBuilder row = new ResponseBuilder();
		row.name = name;
		for (int i = 0; i < byIndex.length; i++)
		{
			if (byIndex[i] != null)
			{
				row.set(byIndex[i], i < columns.size() ? columns.elementAt(i) : null);
			}
		}
		return row;
	}
}

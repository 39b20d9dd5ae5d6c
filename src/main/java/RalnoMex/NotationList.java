package RalnoMex;

import java.util.Vector;

/**
 * A list of notations: name and value texts, in the order they were added.
 */
class NotationList
{
	private Vector names = new Vector();
	private Vector values = new Vector();

	public void add(String name, String value)
	{
		names.add(name);
		values.add(value);
	}

	/**
	 * Adds a value without a name.
	 */
	public void append(String value)
	{
		add("", value);
	}

	public int size()
	{
		return names.size();
	}

	public String nameAt(int index)
	{
		return (String) names.get(index);
	}

	public String valueAt(int index)
	{
		return (String) values.get(index);
	}
}

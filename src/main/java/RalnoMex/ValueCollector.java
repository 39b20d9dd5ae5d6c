package RalnoMex;

import java.util.ArrayList;

/**
 * Keeps the values a DelimitedParser reads, in order.
 */
public class ValueCollector
{
	private ArrayList<String> values = new ArrayList<String>();

	public void add(String value)
	{
		values.add(value);
	}

	public ArrayList<String> getValues()
	{
		return values;
	}
}

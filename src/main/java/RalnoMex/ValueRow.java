package RalnoMex;

import java.util.Vector;

/**
 * A row of values held in a list; rows are equal when their values are.
 */
public class ValueRow extends Row
{
	private Vector<Value> values;

	public ValueRow(int columns)
	{
		values = new Vector<Value>(Math.max(columns, 1));
	}

	@Override
	public void addValue(Value value)
	{
		values.addElement(value);
	}

	@Override
	public Value getValue(int index)
	{
		return values.elementAt(index);
	}

	@Override
	public int size()
	{
		return values.size();
	}

	@Override
	public void clear()
	{
		values.clear();
	}

	@Override
	public void setValue(Value value)
	{
		values.clear();
		for (int i = 0; i < ((Row) value).size(); i++)
		{
			values.addElement(((Row) value).getValue(i));
		}
	}

	@Override
	public boolean isEmpty()
	{
		return values.isEmpty();
	}

	@Override
	public int compareValue(Value other, int index)
	{
		return getValue(index).compareTo(((Row) other).getValue(index));
	}

	@Override
	public Value copy()
	{
		ValueRow copy = new ValueRow(values.size());
		for (Value value : values)
		{
			copy.addValue(value.copy());
		}
		return copy;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof ValueRow && values.equals(((ValueRow) other).values);
	}

	@Override
	public int hashCode()
	{
		return values.hashCode();
	}
}

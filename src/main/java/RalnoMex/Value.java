package RalnoMex;

import java.math.BigDecimal;

/**
 * A value with its SQL type (getType, a java.sql.Types code) and length (-1 when not known); values are
 * equal when their data are.
 */
public class Value implements Result
{
	private Object data;
	private int type;
	private int length;

	public Value(Object data, int type, int length)
	{
		this.data = data;
		this.type = type;
		this.length = length;
	}

	public Object getData()
	{
		return data;
	}

	public int getType()
	{
		return type;
	}

	public int getLength()
	{
		return length;
	}

	public String getText()
	{
		return SqlExecutor.toText(data);
	}

	public Value copy()
	{
		return new Value(data, type, length);
	}

	/**
	 * Null first; numbers by their values, other values of one class by their order, else by their text.
	 */
	public int compareTo(Value other)
	{
		if (data == null || other.data == null)
		{
			return data == null ? (other.data == null ? 0 : -1) : 1;
		}
		if (data instanceof Number && other.data instanceof Number)
		{
			return new BigDecimal(data.toString()).compareTo(new BigDecimal(other.data.toString()));
		}
		if (data instanceof Comparable && data.getClass() == other.data.getClass())
		{
			return ((Comparable) data).compareTo(other.data);
		}
		return getText().compareTo(other.getText());
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof Value && (data == null ? ((Value) other).data == null : data.equals(((Value) other).data));
	}

	@Override
	public int hashCode()
	{
		return data == null ? 0 : data.hashCode();
	}
}

package RalnoMex;

/**
 * A row of values; as a value, the row it holds (a selector's row is the row it selected).
 */
public abstract class Row extends Value
{
	public Row()
	{
		super(null, java.sql.Types.OTHER, -1);
	}

	public abstract void addValue(Value value);

	public abstract Value getValue(int index);

	public abstract int size();

	public abstract void clear();

	/**
	 * Holds the values of the row given.
	 */
	public abstract void setValue(Value value);

	public abstract boolean isEmpty();

	/**
	 * The order of the row's value at the index and the other row's value there.
	 */
	public abstract int compareValue(Value other, int index);
}

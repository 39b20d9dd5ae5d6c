package RalnoMex;

/**
 * A formula function over a range of rows x columns cells; flags other than 0 pass the range as an array.
 */
public class RangeFunction extends FunctionContext
{
	private int rowCount;
	private int columnCount;
	private int flags;

	public RangeFunction(String name, boolean aggregate, int rowCount, int columnCount, int flags)
	{
		super(name, aggregate);
		this.rowCount = rowCount;
		this.columnCount = columnCount;
		this.flags = flags;
	}

	public int getRowCount()
	{
		return rowCount;
	}

	public int getColumnCount()
	{
		return columnCount;
	}

	public int getFlags()
	{
		return flags;
	}
}

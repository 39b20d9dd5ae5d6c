package RalnoMex;

import java.sql.Types;

/**
 * A number of a formula; as a range argument it stands for rows x columns cells, passed as an array or not.
 */
public class NumberValue extends Value
{
	private int rows = 1;
	private int columns = 1;
	private boolean array;

	public NumberValue(double value)
	{
		super(value, Types.DOUBLE, -1);
	}

	public void setValues(int rows, int columns, boolean array)
	{
		this.rows = rows;
		this.columns = columns;
		this.array = array;
	}

	public int getRows()
	{
		return rows;
	}

	public int getColumns()
	{
		return columns;
	}

	public boolean isArray()
	{
		return array;
	}
}

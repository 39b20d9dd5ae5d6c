package RalnoMex;

/**
 * The arguments of an array formula, computed for one line: each argument the rows of values of a range
 * (SheetContext.getValues), with the column it is for, whose index is the line.
 */
public class Request
{
	private ColumnDefinition[] columns;
	private Object[][][] arguments;

	public Request(ColumnDefinition[] columns, Object[][]... arguments)
	{
		this.columns = columns;
		this.arguments = arguments;
	}

	public int getCount()
	{
		return arguments.length;
	}

	/**
	 * 0 when every argument is one cell, 1 when one is a row or a column of cells, 2 when one has more rows
	 * and more columns.
	 */
	public int getDimension()
	{
		int dimension = 0;
		for (Object[][] argument : arguments)
		{
			int rows = argument.length;
			int cols = rows == 0 ? 0 : argument[0].length;
			dimension = Math.max(dimension, (rows > 1 ? 1 : 0) + (cols > 1 ? 1 : 0));
		}
		return dimension;
	}

	public ColumnDefinition[] getColumns()
	{
		return columns;
	}

	/**
	 * True when the first argument has a cell with a value.
	 */
	public boolean hasValue()
	{
		for (Object[] row : arguments.length == 0 ? new Object[0][] : arguments[0])
		{
			for (Object value : row)
			{
				if (value != null)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The values of the argument's row (from 0); none past its last row.
	 */
	public Object[] getValues(int argument, int row)
	{
		return row < arguments[argument].length ? arguments[argument][row] : new Object[0];
	}
}

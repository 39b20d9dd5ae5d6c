package RalnoMex;

/**
 * The sheet formulas read: its name, the names of its columns and its rows of values.
 */
public class SheetContext
{
	private String name;
	private String[] columns;
	private Object[][] rows;

	public SheetContext(String name, String[] columns, Object[][] rows)
	{
		this.name = name;
		this.columns = columns;
		this.rows = rows;
	}

	public String getName()
	{
		return name;
	}

	public int getRowCount()
	{
		return rows.length;
	}

	public int getColumnCount()
	{
		return columns.length;
	}

	/**
	 * The position of the column with the name (case aside), or -1.
	 */
	public int findColumn(String column)
	{
		for (int i = 0; i < columns.length; i++)
		{
			if (columns[i].equalsIgnoreCase(column))
			{
				return i;
			}
		}
		return -1;
	}

	public Object getValue(int row, int column)
	{
		return row < rows.length && column < rows[row].length ? rows[row][column] : null;
	}

	/**
	 * The values of the cells of a range (A1:B3: rows and columns from 1), row by row.
	 */
	public Object[][] getValues(CellRange range)
	{
		Object[][] values = new Object[range.getEndRow() - range.getStartRow() + 1][];
		for (int r = 0; r < values.length; r++)
		{
			values[r] = new Object[range.getEndColumn() - range.getStartColumn() + 1];
			for (int c = 0; c < values[r].length; c++)
			{
				values[r][c] = getValue(range.getStartRow() - 1 + r, range.getStartColumn() - 1 + c);
			}
		}
		return values;
	}
}

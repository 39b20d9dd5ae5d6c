package RalnoMex;

/**
 * A value of a statement: a ? by its position from 1 (the value given for it), or the value an INSERT
 * or UPDATE gives a column of a request (a path parameter when the column says so).
 */
public class Parameter extends SelectColumn
{
	private int index;
	private ColumnDefinition column;
	private String value;

	public Parameter(int index)
	{
		this.index = index;
	}

	public Parameter(ColumnDefinition column, String value)
	{
		this.column = column;
		this.value = value;
	}

	public int getIndex()
	{
		return index;
	}

	public ColumnDefinition getColumn()
	{
		return column;
	}

	@Override
	public String getName()
	{
		return column == null ? super.getName() : column.getName();
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public String getColumnName()
	{
		return "?";
	}
}

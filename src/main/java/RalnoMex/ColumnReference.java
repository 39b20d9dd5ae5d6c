package RalnoMex;

/**
 * A column of a table named in a statement, with the table or its alias when it was written.
 */
public class ColumnReference extends SelectColumn
{
	private String table;
	private String column;

	public ColumnReference(String table, String column)
	{
		this.table = table;
		this.column = column;
	}

	public String getTable()
	{
		return table;
	}

	@Override
	public String getColumnName()
	{
		return column;
	}
}

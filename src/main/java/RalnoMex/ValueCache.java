package RalnoMex;

import java.util.Hashtable;

/**
 * The values a statement gives its table's columns (lower-case column name to its value).
 */
public class ValueCache
{
	private Hashtable<String, ColumnInfo> values = new Hashtable<String, ColumnInfo>();
	private SqlStatement statement;
	private StatementType type;
	private ColumnSet columns;

	public Hashtable<String, ColumnInfo> getValues()
	{
		return values;
	}

	public void setStatement(SqlStatement statement)
	{
		this.statement = statement;
	}

	public void setType(StatementType type)
	{
		this.type = type;
	}

	public void setColumns(ColumnSet columns)
	{
		this.columns = columns;
	}

	public void reset()
	{
		values.clear();
	}
}

package RalnoMex;

/**
 * A column's name, with the table it was named with when there is one (table.column).
 */
public class QualifiedName
{
	private TableName table;
	private String name;

	public QualifiedName(String table, String name)
	{
		this.table = table == null ? null : new TableName(table);
		this.name = name;
	}

	public boolean isQualified()
	{
		return table != null;
	}

	public TableName getTable()
	{
		return table;
	}

	public String getName()
	{
		return name;
	}

	public String getFullName()
	{
		return table == null ? name : table.getName() + "." + name;
	}
}

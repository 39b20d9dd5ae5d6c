package RalnoMex;

/**
 * The table, or its alias, a column is named with.
 */
public class TableName
{
	private String name;

	public TableName(String name)
	{
		this.name = name;
	}

	/**
	 * False: the CriteriaFilter a TableName is made for is given only the tables of the connection, and a
	 * column's qualifier is a name whether it names a table or a derived table, FROM (SELECT ...) alias.
	 */
	public boolean isDerivedTable()
	{
		return false;
	}

	public String getName()
	{
		return name;
	}
}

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

	public String getName()
	{
		return name;
	}
}

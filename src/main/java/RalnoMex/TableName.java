package RalnoMex;

/**
 * The table, or its alias, a column is named with.
 */
public class TableName
{
	private String name;
	private boolean derived;

	public TableName(String name)
	{
		this.name = name;
	}

	/**
	 * The alias of a derived table, FROM (SELECT ...) alias.
	 */
	public TableName(String name, boolean derived)
	{
		this.name = name;
		this.derived = derived;
	}

	public boolean isDerivedTable()
	{
		return derived;
	}

	public String getName()
	{
		return name;
	}
}

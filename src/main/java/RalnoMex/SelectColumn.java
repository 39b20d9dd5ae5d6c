package RalnoMex;

/**
 * An expression of a statement: a column, a value, a function call; in a select list it may have an alias.
 */
public abstract class SelectColumn extends Identifier
{
	private String alias;

	/**
	 * The name the expression is shown under: its alias, else its own name.
	 */
	public String getName()
	{
		return alias != null ? alias : getColumnName();
	}

	public abstract String getColumnName();

	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}
}

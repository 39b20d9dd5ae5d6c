package RalnoMex;

/**
 * A column's value in a statement: a value it is set to, or compared with in the condition.
 */
public class ColumnInfo
{
	private String value;

	/**
	 * @param name the column's name, operator how it is compared and column its definition: the value
	 * is what the operations read.
	 */
	public ColumnInfo(String name, String value, ComparisonOperator operator, ColumnDefinition column)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}

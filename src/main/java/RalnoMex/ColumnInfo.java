package RalnoMex;

/**
 * A column's value in a statement: a value it is set to, or compared with in the condition.
 */
public class ColumnInfo
{
	private String name;
	private String value;
	private ComparisonOperator operator;
	private ColumnDefinition column;

	public ColumnInfo(String name, String value, ComparisonOperator operator, ColumnDefinition column)
	{
		this.name = name;
		this.value = value;
		this.operator = operator;
		this.column = column;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public ComparisonOperator getOperator()
	{
		return operator;
	}

	public ColumnDefinition getColumn()
	{
		return column;
	}
}

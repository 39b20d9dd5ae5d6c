package RalnoMex;

import java.util.List;

/**
 * A column's value in a statement: a value it is set to, or compared with in the condition (the values
 * of an IN list).
 */
public class ColumnInfo
{
	private String name;
	private String value;
	private List<String> values;
	private ComparisonOperator operator;
	private ColumnDefinition column;

	/**
	 * @param name the column's name, operator how it is compared and column its definition: the value
	 * is what the operations read.
	 */
	public ColumnInfo(String name, String value, ComparisonOperator operator, ColumnDefinition column)
	{
		this.name = name;
		this.value = value;
		this.operator = operator;
		this.column = column;
	}

	public ColumnInfo(String name, List<String> values, ColumnDefinition column)
	{
		this(name, null, ComparisonOperator.IN, column);
		this.values = values;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * The comparison as a Drive query on the column's field (other:fieldname): name = 'a', or
	 * (name = 'a' or name = 'b') for IN.
	 */
	public String getFilterText()
	{
		String field = column == null ? name : StringUtils.orDefault(column.getProperty("other:fieldname"), name);
		if (values == null)
		{
			return field + " " + ComparisonCondition.operatorText(operator) + " '" + ValueEscaper.escape(value) + "'";
		}
		StringBuilder text = new StringBuilder();
		for (String each : values)
		{
			text.append(text.length() == 0 ? "(" : " or ").append(field).append(" = '").append(ValueEscaper.escape(each)).append("'");
		}
		return text.append(")").toString();
	}
}

package RalnoMex;

import java.util.List;

/**
 * A side of a comparison that a request sends: a column (its definition and name), or a value or the
 * values of an IN list.
 */
public class Operand
{
	public ColumnDefinition column;
	public String value;
	private List<String> values;

	public ColumnDefinition getColumn()
	{
		return column;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public List<String> getValues()
	{
		return values;
	}

	public void setValues(List<String> values)
	{
		this.values = values;
	}
}

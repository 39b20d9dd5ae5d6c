package RalnoMex;

/**
 * A value written in a statement: a text, a number (Long or BigDecimal), TRUE, FALSE or NULL (null).
 */
public class Literal extends SelectColumn
{
	private Object value;

	public Literal(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	@Override
	public String getColumnName()
	{
		return String.valueOf(value);
	}
}

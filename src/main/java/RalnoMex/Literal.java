package RalnoMex;

/**
 * A value written in a statement: a text, a number (Long or BigDecimal), TRUE, FALSE or NULL (null).
 */
public class Literal extends SelectColumn
{
	private Object value;
	ValueType type;

	public Literal(Object value)
	{
		this.value = value;
	}

	/**
	 * A literal of the kind written as the text.
	 */
	public Literal(ValueType type, String text)
	{
		this(text == null || type == ValueType.STRING ? text : type == ValueType.NUMBER ? (Object) new java.math.BigDecimal(text) : (Object) Boolean.valueOf(text));
		this.type = type;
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

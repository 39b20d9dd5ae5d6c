package RalnoMex;

/**
 * Values of join keys: an empty value of a type, a value as another type, and the literal kind of the keys
 * a join filter passes through its function (text).
 */
public class ValueUtils
{
	public static final Literal JOIN_MARKER = new Literal(ValueType.STRING, null);

	public static Value createValue(int type, Dialect dialect)
	{
		return new Value(null, type, -1);
	}

	public static Value convert(Value value, int type, int length, Dialect dialect) throws Exception
	{
		return new Value(new ValueConverter(null).convert(value.getData(), type, null, null), type, length);
	}
}

package RalnoMex;

import java.math.BigDecimal;

/**
 * Reads a value of a query as the type a comparison or a column needs; a value that cannot be read
 * so gives the default.
 */
public class ValueConverter
{
	/**
	 * @param node the query the values belong to; every query reads its values the same way.
	 */
	public ValueConverter(QueryNode node)
	{
	}

	public String asString(Object value, String defaultValue)
	{
		if (value == null)
		{
			return defaultValue;
		}
		if (value instanceof Double && ((Double) value).doubleValue() == Math.rint((Double) value) && !((Double) value).isInfinite())
		{
			return BigDecimal.valueOf((Double) value).stripTrailingZeros().toPlainString();
		}
		return value.toString();
	}

	public long asLong(Object value, long defaultValue)
	{
		BigDecimal decimal = asDecimal(value, null);
		return decimal == null ? defaultValue : decimal.longValue();
	}

	public double asDouble(Object value, double defaultValue)
	{
		BigDecimal decimal = asDecimal(value, null);
		return decimal == null ? defaultValue : decimal.doubleValue();
	}

	public BigDecimal asDecimal(Object value, BigDecimal defaultValue)
	{
		if (value instanceof BigDecimal)
		{
			return (BigDecimal) value;
		}
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		try
		{
			return value instanceof Double || value instanceof Float ? BigDecimal.valueOf(((Number) value).doubleValue())
				: new BigDecimal(value.toString().trim());
		}
		catch (RuntimeException ex)
		{
			return defaultValue;
		}
	}

	public boolean asBoolean(Object value, boolean defaultValue)
	{
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof Number)
		{
			return ((Number) value).doubleValue() != 0;
		}
		return value == null ? defaultValue : StringUtils.toBoolean(value.toString(), defaultValue);
	}

	public ValueRef asRef(Object value, ValueRef defaultValue)
	{
		return value instanceof ValueRef ? (ValueRef) value : defaultValue;
	}

	public ValueRef asSheetRef(Object value, ValueRef defaultValue)
	{
		return value instanceof ValueRef && ((ValueRef) value).getKind() == 1 ? (ValueRef) value : defaultValue;
	}
}

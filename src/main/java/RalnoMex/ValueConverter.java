package RalnoMex;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;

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

	/**
	 * The value as a value of the type (java.sql.Types): a whole number, a double, a decimal with the type's
	 * scale, a boolean, a text no longer than the type's length, a date or timestamp; null stays null, a
	 * type it does not know leaves the value as it is. A value that is not of the type is an error.
	 *
	 * @param format the format the value is written in, for the types that have one.
	 */
	public Object convert(Object value, int type, String format, DataType sizes) throws ApiException
	{
		if (value == null)
		{
			return null;
		}
		switch (type)
		{
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DECIMAL:
			case Types.NUMERIC:
				BigDecimal number = asDecimal(value, null);
				if (number == null)
				{
					throw ErrorFactory.sqlError("[{0}] cannot be converted to a number.", asString(value, ""));
				}
				if (type == Types.DECIMAL || type == Types.NUMERIC)
				{
					return sizes != null && sizes.scale >= 0 ? number.setScale(sizes.scale, RoundingMode.HALF_UP) : number;
				}
				return type == Types.BIGINT ? (Object) Long.valueOf(number.longValue())
					: type == Types.DOUBLE || type == Types.FLOAT || type == Types.REAL ? (Object) Double.valueOf(number.doubleValue())
					: Integer.valueOf(number.intValue());
			case Types.BOOLEAN:
			case Types.BIT:
				return Boolean.valueOf(asBoolean(value, false));
			case Types.CHAR:
			case Types.VARCHAR:
				String text = asString(value, null);
				return sizes != null && sizes.length > 0 && text.length() > sizes.length ? text.substring(0, sizes.length) : text;
			case Types.DATE:
			case Types.TIMESTAMP:
				if (value instanceof java.util.Date)
				{
					return value;
				}
				String date = DateLiteral.parse(asString(value, ""), type == Types.DATE, true).format(type == Types.DATE ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss.SSS");
				return type == Types.DATE ? (Object) Date.valueOf(date) : Timestamp.valueOf(date);
			default:
				return value;
		}
	}
}

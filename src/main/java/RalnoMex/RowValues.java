package RalnoMex;

import java.sql.Types;

/**
 * The values of rows: their position before the first row, and a cell's value as the type of its column.
 */
public class RowValues
{
	public static final int BEFORE_FIRST = -1;

	/**
	 * The value as the type: INTEGER, BIGINT, DOUBLE, DECIMAL, BOOLEAN or text; null stays null, a value
	 * that is not of the type stays as it is.
	 */
	public static Object convert(Object value, int colIndex, int type, ColumnMetadata[] metadata, ValueConverter converter)
	{
		if (value == null || !(value instanceof String))
		{
			return value;
		}
		String text = (String) value;
		switch (type)
		{
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.DOUBLE:
			case Types.DECIMAL:
				if (converter.asDecimal(text, null) == null)
				{
					return text;
				}
				return type == Types.INTEGER ? (Object) Integer.valueOf((int) converter.asLong(text, 0))
					: type == Types.BIGINT ? (Object) Long.valueOf(converter.asLong(text, 0))
					: type == Types.DOUBLE ? (Object) Double.valueOf(converter.asDouble(text, 0)) : converter.asDecimal(text, null);
			case Types.BOOLEAN:
				return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false") ? (Object) Boolean.valueOf(text) : text;
			default:
				return text;
		}
	}
}

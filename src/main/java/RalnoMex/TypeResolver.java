package RalnoMex;

import java.sql.Types;

/**
 * The sizes of a SQL type: those given, else the type's defaults.
 */
public class TypeResolver
{
	/**
	 * The length, precision and scale of the type with the sizes given (null: not given).
	 *
	 * @param unsigned true when the type holds no negative numbers: an integer type then has the sizes of the next wider one.
	 */
	public static int[] resolveTypes(Session session, int type, String size, String precision, String scale, boolean unsigned) throws ApiException
	{
		int sized = unsigned ? TypeMapping.mapUnsigned(type) : type;
		int digits = -1;
		int places = 0;
		int length;
		switch (sized)
		{
			case Types.TINYINT:
				digits = 3;
				break;
			case Types.SMALLINT:
				digits = 5;
				break;
			case Types.INTEGER:
				digits = 10;
				break;
			case Types.BIGINT:
				digits = 19;
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				digits = 15;
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				digits = unsigned && type == Types.BIGINT ? 20 : 18;
				break;
			case Types.BOOLEAN:
				digits = 1;
				break;
			case Types.DATE:
				digits = 10;
				break;
			case Types.TIME:
				digits = 8;
				break;
			case Types.TIMESTAMP:
				digits = 23;
				places = 3;
				break;
			default:
				break;
		}
		length = size(size, sized == Types.BINARY || sized == Types.VARBINARY ? 8000 : sized == 66647 ? 36 : digits > 0 ? digits : 2000);
		return new int[] { length, size(precision, digits > 0 ? digits : length), size(scale, places) };
	}

	private static int size(String given, int defaultValue) throws ApiException
	{
		if (given == null)
		{
			return defaultValue;
		}
		try
		{
			return Integer.parseInt(given.trim());
		}
		catch (NumberFormatException ex)
		{
			throw ErrorFactory.sqlError("[{0}] is not a size.", given);
		}
	}
}

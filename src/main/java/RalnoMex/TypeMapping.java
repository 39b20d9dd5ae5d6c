package RalnoMex;

import java.sql.Types;

/**
 * Maps SQL types.
 */
public class TypeMapping
{
	/**
	 * The type that holds every value of the unsigned type: the next wider one.
	 */
	public static int mapUnsigned(int type)
	{
		switch (type)
		{
			case Types.TINYINT:
				return Types.SMALLINT;
			case Types.SMALLINT:
				return Types.INTEGER;
			case Types.INTEGER:
				return Types.BIGINT;
			case Types.BIGINT:
				return Types.DECIMAL;
			default:
				return type;
		}
	}
}

package RalnoMex;

import java.sql.Types;

/**
 * A SQL type (java.sql.Types code) with its length, precision and scale (-1 when not known), and the
 * format its values are written in (null: the type's own).
 */
public class DataType
{
	public static final DataType BOOLEAN = new DataType(Types.BOOLEAN, 1, -1, -1);

	int type;
	int length;
	int precision;
	int scale;
	String format;

	public DataType(int type, int length, int precision, int scale)
	{
		this.type = type;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
	}

	public int getType()
	{
		return type;
	}

	public boolean isTemporal()
	{
		return type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP;
	}

	public boolean isNumeric()
	{
		return type == Types.INTEGER || type == Types.BIGINT || type == Types.DOUBLE || type == Types.DECIMAL
			|| type == Types.SMALLINT || type == Types.TINYINT || type == Types.FLOAT || type == Types.REAL || type == Types.NUMERIC;
	}
}

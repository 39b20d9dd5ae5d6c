package RalnoMex;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The names and types of a result's columns, with the sizes of those whose type has them.
 */
public class GoogleSheetsResultSetMetaData implements ResultSetMetaData
{
	private String[] names;
	private int[] types;
	private DataType[] sizes;

	/**
	 * @param sizes the precision and scale of each column (null, or -1: the type's).
	 */
	public GoogleSheetsResultSetMetaData(String[] names, int[] types, DataType[] sizes)
	{
		this.names = names;
		this.types = types;
		this.sizes = sizes;
	}

	private int type(int column) throws SQLException
	{
		if (column < 1 || column > types.length)
		{
			throw SqlHelper.createException(Messages.format("The column index {0} is not between 1 and {1}.", column, types.length));
		}
		return types[column - 1];
	}

	private boolean isNumber(int column) throws SQLException
	{
		int type = type(column);
		return type == Types.INTEGER || type == Types.BIGINT || type == Types.DOUBLE || type == Types.DECIMAL;
	}

	@Override
	public int getColumnCount() throws SQLException
	{
		return names.length;
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException
	{
		return false;
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException
	{
		return false;
	}

	@Override
	public boolean isSearchable(int column) throws SQLException
	{
		return true;
	}

	@Override
	public boolean isCurrency(int column) throws SQLException
	{
		return false;
	}

	@Override
	public int isNullable(int column) throws SQLException
	{
		return columnNullable;
	}

	@Override
	public boolean isSigned(int column) throws SQLException
	{
		return isNumber(column);
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException
	{
		return getPrecision(column);
	}

	@Override
	public String getColumnLabel(int column) throws SQLException
	{
		return getColumnName(column);
	}

	@Override
	public String getColumnName(int column) throws SQLException
	{
		type(column);
		return names[column - 1];
	}

	@Override
	public String getSchemaName(int column) throws SQLException
	{
		return "";
	}

	@Override
	public int getPrecision(int column) throws SQLException
	{
		int type = type(column);
		if (sizes != null && sizes[column - 1] != null && sizes[column - 1].precision > 0)
		{
			return sizes[column - 1].precision;
		}
		return type == Types.INTEGER ? 10 : type == Types.BIGINT ? 19 : type == Types.BOOLEAN ? 1 : type == Types.TIMESTAMP ? 23 : isNumber(column) ? 15 : 2000;
	}

	@Override
	public int getScale(int column) throws SQLException
	{
		type(column);
		return sizes != null && sizes[column - 1] != null && sizes[column - 1].scale > 0 ? sizes[column - 1].scale : 0;
	}

	@Override
	public String getTableName(int column) throws SQLException
	{
		return "";
	}

	@Override
	public String getCatalogName(int column) throws SQLException
	{
		return "";
	}

	@Override
	public int getColumnType(int column) throws SQLException
	{
		return type(column);
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException
	{
		return type(column) == 66647 ? "GUID" : JDBCType.valueOf(type(column)).getName();
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException
	{
		return true;
	}

	@Override
	public boolean isWritable(int column) throws SQLException
	{
		return false;
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException
	{
		return false;
	}

	@Override
	public String getColumnClassName(int column) throws SQLException
	{
		int type = type(column);
		return type == Types.INTEGER ? "java.lang.Integer" : type == Types.BIGINT ? "java.lang.Long" : type == Types.DOUBLE ? "java.lang.Double"
			: type == Types.DECIMAL ? "java.math.BigDecimal" : type == Types.BOOLEAN ? "java.lang.Boolean"
			: type == Types.TIMESTAMP ? "java.sql.Timestamp" : "java.lang.String";
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		return iface.cast(this);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}

package RalnoMex;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Set;

/**
 * A column of a table: its name, SQL type (java.sql.Types), size, position and other properties
 * (other:ordinal, other:absoluteOrdinal, IsKey, ...).
 */
public class ColumnDefinition
{
	private String name;
	private int type;
	private int size;
	private int index;
	private Hashtable<String, String> properties = new Hashtable<String, String>();

	public ColumnDefinition(String name, int type, int size)
	{
		this.name = name;
		this.type = type;
		this.size = size;
	}

	public ColumnDefinition(ColumnDefinition column, Hashtable<String, String> properties)
	{
		this(column.name, column.type, column.size);
		this.index = column.index;
		this.properties.putAll(column.properties);
		this.properties.putAll(properties);
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}

	public int getSize()
	{
		return size;
	}

	/**
	 * The column's position in its table, from 0.
	 */
	public int getIndex()
	{
		return index;
	}

	void setIndex(int index)
	{
		this.index = index;
	}

	public String getProperty(String name)
	{
		return properties.get(name);
	}

	/**
	 * True for a column the server does not hold (other:virtual).
	 */
	public boolean isVirtual()
	{
		return StringUtils.toBoolean(getProperty("other:virtual"), false);
	}

	/**
	 * The expression a computed column is worked out with (other:expression), or null.
	 */
	public String getExpression()
	{
		return getProperty("other:expression");
	}

	/**
	 * The names of the column's other properties.
	 */
	public Set<String> getPropertyNames()
	{
		return properties.keySet();
	}

	/**
	 * True unless the table's script marks the column other:filterable="false": a condition on it may be sent to the table's read.
	 */
	public boolean isFilterable()
	{
		return StringUtils.toBoolean(getProperty("other:filterable"), true);
	}

	public boolean isHidden()
	{
		return StringUtils.toBoolean(getProperty("other:hidden"), false);
	}

	/**
	 * The java.sql.Types code of a script's data type (string, int, double, boolean, datetime, ...).
	 */
	public static int toSqlType(String type)
	{
		String name = StringUtils.orDefault(type, "string").toLowerCase();
		if (name.equals("int") || name.equals("integer"))
		{
			return Types.INTEGER;
		}
		if (name.equals("long"))
		{
			return Types.BIGINT;
		}
		if (name.equals("double") || name.equals("float"))
		{
			return Types.DOUBLE;
		}
		if (name.equals("decimal"))
		{
			return Types.DECIMAL;
		}
		if (name.equals("boolean") || name.equals("bool"))
		{
			return Types.BOOLEAN;
		}
		if (name.equals("datetime") || name.equals("timestamp"))
		{
			return Types.TIMESTAMP;
		}
		return name.equals("date") ? Types.DATE : Types.VARCHAR;
	}
}

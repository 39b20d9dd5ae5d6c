package RalnoMex;

/**
 * A column of the rows a query reads: its table, name, SQL type and definition.
 */
public class ColumnMetadata
{
	private String tableName;
	private ColumnDefinition definition;

	public ColumnMetadata(String tableName, ColumnDefinition definition)
	{
		this.tableName = tableName;
		this.definition = definition;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getColumnName()
	{
		return definition.getName();
	}

	public int getType()
	{
		return definition.getType();
	}

	public int getLength()
	{
		return definition.getSize();
	}

	public int getPrecision()
	{
		return -1;
	}

	public int getScale()
	{
		return -1;
	}

	public String getProperty(String name)
	{
		return definition.getProperty(name);
	}

	public ColumnDefinition getDefinition()
	{
		return definition;
	}
}

package RalnoMex;

/**
 * A row of the metadata lists (tables, columns, procedures) with the names it sorts by.
 */
public class TableKey
{
	private String catalogName;
	private String schemaName;
	private String tableName;
	private String columnName;
	private Object[] row;

	public TableKey(String catalogName, String schemaName, String tableName, String columnName, Object[] row)
	{
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.columnName = columnName;
		this.row = row;
	}

	public String getCatalogName()
	{
		return catalogName;
	}

	public String getSchemaName()
	{
		return schemaName;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public Object[] getRow()
	{
		return row;
	}
}

package RalnoMex;

/**
 * Op coreListIndexes (sys_indexes): the indexes of the tables: a sheet's row key, a view's key columns;
 * each is a unique primary index.
 */
public class IndexList implements Handler
{
	@Override
	public void execute(RequestContext context) throws ApiException
	{
		ConnectionConfig connection = (ConnectionConfig) context.getAttribute("connection");
		for (Dataset table : connection.getTables(null, null, null))
		{
			addRow(context, connection, table.getName(), ColumnUtil.getRowKeyColumn(connection));
		}
		for (String[] view : SheetsSchemaCatalog.getDefault().getViews())
		{
			for (ColumnDefinition column : connection.getColumns(view[2]).getColumns())
			{
				if (StringUtils.toBoolean(column.getProperty("key"), false))
				{
					addRow(context, connection, view[2], column.getName());
				}
			}
		}
	}

	private static void addRow(RequestContext context, ConnectionConfig connection, String table, String column) throws ApiException
	{
		context.setValue("IndexName", "PrimaryKey");
		context.setValue("ColumnName", column);
		context.setValue("CatalogName", connection.getCatalog());
		context.setValue("SchemaName", connection.getSchema());
		context.setValue("TableName", table);
		context.setValue("IsUnique", "true");
		context.setValue("IsPrimary", "true");
		context.setValue("Type", "PRIMARY");
		context.setValue("SortOrder", "A");
		context.addRow();
	}
}

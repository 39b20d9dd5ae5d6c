package RalnoMex;

/**
 * A column's row of the column list (getColumns).
 */
public class SortItem extends TableKey
{
	public SortItem(String catalogName, String schemaName, String tableName, String columnName, Object[] row)
	{
		super(catalogName, schemaName, tableName, columnName, row);
	}
}

package RalnoMex;

/**
 * A parameter's row of the procedure parameter list (getProcedureColumns).
 */
public class SortKey extends TableKey
{
	public SortKey(String catalogName, String schemaName, String tableName, String columnName, Object[] row)
	{
		super(catalogName, schemaName, tableName, columnName, row);
	}
}

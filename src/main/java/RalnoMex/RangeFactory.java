package RalnoMex;

/**
 * Finds the columns of a table.
 */
public class RangeFactory
{
	public static ColumnSet getColumns(RequestContext context, String table) throws ApiException
	{
		return ((ConnectionConfig) context.getAttribute("connection")).getColumns(table);
	}
}

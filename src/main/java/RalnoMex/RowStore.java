package RalnoMex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Rows the connection keeps for a table instead of the sheet (the rows of a batch waiting to be written).
 */
public class RowStore
{
	private Hashtable<String, Vector<ResponseBuilder>> tables = new Hashtable<String, Vector<ResponseBuilder>>();

	public boolean contains(String table)
	{
		return table != null && tables.containsKey(table.toLowerCase());
	}

	public ResponseBuilder[] getRows(String table)
	{
		Vector<ResponseBuilder> rows = tables.get(table.toLowerCase());
		return rows == null ? new ResponseBuilder[0] : rows.toArray(new ResponseBuilder[rows.size()]);
	}
}

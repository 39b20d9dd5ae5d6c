package RalnoMex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Rows the connection keeps for a table instead of the sheet: the tables name#TEMP that INSERTs fill and
 * a bulk INSERT reads, and the rows a bulk insert wrote (ResultWriter).
 */
public class RowStore
{
	private Hashtable<String, Vector<ResponseBuilder>> tables = new Hashtable<String, Vector<ResponseBuilder>>();
	private ConnectionConfig connection;

	public RowStore(ConnectionConfig connection)
	{
		this.connection = connection;
	}

	public boolean contains(String table)
	{
		return table != null && tables.containsKey(table.toLowerCase());
	}

	public ResponseBuilder[] getRows(String table)
	{
		Vector<ResponseBuilder> rows = tables.get(table.toLowerCase());
		return rows == null ? new ResponseBuilder[0] : rows.toArray(new ResponseBuilder[rows.size()]);
	}

	public synchronized void add(String table, ResponseBuilder row)
	{
		Vector<ResponseBuilder> rows = tables.get(table.toLowerCase());
		if (rows == null)
		{
			rows = new Vector<ResponseBuilder>();
			tables.put(table.toLowerCase(), rows);
		}
		rows.addElement(row);
	}

	public synchronized void remove(String table)
	{
		tables.remove(table.toLowerCase());
	}

	/**
	 * The columns of a table of the store: the names its rows hold, as text.
	 */
	public ColumnSet getColumns(String table)
	{
		ColumnSet columns = new ColumnSet();
		for (ResponseBuilder row : getRows(table))
		{
			for (String name : row.getNames())
			{
				if (columns.get(name) == null)
				{
					columns.add(new ColumnDefinition(name, java.sql.Types.VARCHAR, 0));
				}
			}
		}
		return columns;
	}

	/**
	 * The rows of a SELECT on the tables of the store (or on the connection's tables).
	 */
	public RowCursor openCursor(String sql, Object[] parameters) throws ApiException
	{
		return new RowCursor(SqlExecutor.execute(sql, connection, parameters, 0, null));
	}
}

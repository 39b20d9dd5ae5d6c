package RalnoMex;

import java.util.Vector;

/**
 * How the rows of an INSERT ... SELECT map to the table: the columns written, in the order of the
 * statement, and the name of the cursor's column that gives each.
 */
public class QueryPlan
{
	public String[] columnNames;
	public ColumnDefinition[] columns;

	public QueryPlan(RowCursor cursor, QueryState session, QueryRequest request, ConnectionConfig connection) throws ApiException
	{
		Vector<SelectColumn> written = session.getStatement().getColumns();
		if (written.size() != cursor.getColumnCount())
		{
			throw ErrorFactory.sqlError("The INSERT names {0} columns but its SELECT gives {1}.",
				StringUtils.intToString(written.size()), StringUtils.intToString(cursor.getColumnCount()));
		}
		columnNames = new String[written.size()];
		columns = new ColumnDefinition[written.size()];
		for (int i = 0; i < columns.length; i++)
		{
			columnNames[i] = cursor.getColumnName(i + 1);
			columns[i] = request.schema.get(written.elementAt(i).getName());
		}
	}
}

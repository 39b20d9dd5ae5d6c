package RalnoMex;

import java.util.Vector;

/**
 * Runs the statement of a command (BaseStatement) on the session's connection: DROP TABLE deletes the
 * table's sheet (DeleteSheetCommand) and takes the table out of the connection's lists.
 */
public class ResultCursor
{
	public SqlStatement parse(ResultRequest request) throws ApiException
	{
		return SqlParser.parse(request.getSql());
	}

	public RowSet execute(SqlStatement statement, Session session, ResponseBuilder options) throws ApiException
	{
		ConnectionConfig connection = (ConnectionConfig) session;
		Dataset table = ConfigReader.read(connection, statement.getTable(), true);
		options.set("SpreadsheetId", SheetsUtil.getSpreadsheetId(table));
		options.set("SheetId", SheetsUtil.getSheetId(table));
		new SheetsConnectionProperties().populate(null, connection, options);
		new RequestContext(connection, options).fetchAll(new DeleteSheetCommand(), options);
		connection.resetCache(statement.getTable());
		return new RowList(new ColumnMetadata[0], new Vector<Object[]>());
	}
}

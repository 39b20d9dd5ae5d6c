package RalnoMex;

/**
 * Reads the rows of a model's query from the statement's table.
 */
public class RowRequester
{
	private QueryModel model;
	private ConnectionConfig connection;

	public RowRequester(QueryModel model, SqlStatement statement, ConnectionConfig connection, String table)
	{
		this.model = model;
		this.connection = connection;
	}

	public GoogleSheetsResultSet request() throws ApiException
	{
		return SqlExecutor.select(model.getSelect(), connection, model.getParameters());
	}
}

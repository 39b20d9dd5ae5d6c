package RalnoMex;

import java.util.ArrayList;

/**
 * A statement (DELETE) that a command runs on a sheet table as one request: execute gives it the table
 * (its sheet, row key and the column = value comparisons of the WHERE); a WHERE that names one row by its
 * key runs execute(), any other executeWith a model of the rows to read first. The command sets url,
 * httpMethod and the item's postdata; its results are the rows given.
 */
public class CommandBase implements Handler
{
	protected RequestContext responseFactory;
	protected ConnectionConfig connection;
	protected SqlStatement statement;
	protected String table;
	protected String tableName;
	protected Dataset sheetRef;
	protected String idColumn;
	protected FilterCache criteria = new FilterCache();
	protected boolean forceDelete;
	protected ResponseBuilder params;
	protected String url;
	protected String httpMethod;
	protected ArrayList<ResponseBuilder> results = new ArrayList<ResponseBuilder>();
	protected ArrayList<ResponseBuilder> batchResults = new ArrayList<ResponseBuilder>();

	/**
	 * Acts on the one row the WHERE names by its key.
	 */
	public void execute() throws ApiException
	{
		throw ErrorFactory.sqlError("{0} is not supported on the table [{1}].", ConfigReader.describe(statement.getType()), tableName);
	}

	/**
	 * Acts on the rows the model reads.
	 */
	public void executeWith(QueryModel model) throws ApiException
	{
		execute();
	}

	/**
	 * Takes a row of the reply to the request.
	 */
	public void onResult(ResponseBuilder result) throws ApiException
	{
	}

	@Override
	public void execute(RequestContext context) throws ApiException
	{
		QueryState query = (QueryState) context.getAttribute("query");
		responseFactory = context;
		connection = (ConnectionConfig) context.getAttribute("connection");
		statement = query.getStatement();
		table = StringUtils.orDefault(context.getParameter("Table"), statement.getTable());
		tableName = table;
		sheetRef = ConfigReader.read(connection, table, true);
		idColumn = ColumnUtil.getRowKeyColumn(connection);
		params = SheetsUtil.createRequestParams(context, connection);
		ValueCache keys = new ValueCache();
		keys.setStatement(statement);
		keys.setType(statement.getType());
		keys.setColumns(connection.getColumns(table));
		criteria.getFilters().putAll(keys.getValues());
		if (statement.getCondition() instanceof ComparisonCondition && criteria.getFilters().containsKey(idColumn.toLowerCase()))
		{
			execute();
		}
		else
		{
			SqlStatement select = new SqlStatement(StatementType.SELECT, statement.getSql());
			select.setTable(table);
			select.getColumns().addElement(new ColumnReference(null, idColumn));
			select.setCondition(statement.getCondition());
			executeWith(new QueryModel(select, query.getParameters()));
		}
		if (results.isEmpty() && batchResults.isEmpty())
		{
			return;
		}
		params.set("url", url);
		params.set("requesttype", httpMethod);
		for (ResponseBuilder reply : context.fetchAll(new HttpRequest(), params))
		{
			onResult(reply);
		}
		for (ResponseBuilder row : results)
		{
			context.push(row);
		}
		for (ResponseBuilder row : batchResults)
		{
			context.push(row);
		}
	}
}

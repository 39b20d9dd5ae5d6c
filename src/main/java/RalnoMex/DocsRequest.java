package RalnoMex;

/**
 * The rows of a sheet table (googlesheetsadoSelect): each record of its range as a row with the row
 * key and the columns; the query's columns must be the table's.
 */
public class DocsRequest extends SheetsDataSource implements Handler
{
	@Override
	public void execute(RequestContext context) throws ApiException
	{
		context.execute(prepareValues(context), settings, null);
	}

	/**
	 * Works out the range of the table and gives the request that reads its values.
	 */
	protected HttpRequest prepareValues(RequestContext context) throws ApiException
	{
		context.getInput().set("transform:respectcase", "true");
		initialize(context);
		prepare();
		initRequest();
		RequestParams params = new RequestParams(buildUrl());
		addOptions(connection, params);
		settings.set("url", params.toString());
		settings.set("requesttype", "GET");
		return createRequest(null, table);
	}
}

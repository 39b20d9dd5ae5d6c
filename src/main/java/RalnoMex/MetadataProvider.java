package RalnoMex;

/**
 * The base of the operations that list the connection's tables: gives them the connection, the client
 * context to run requests and give rows with, and an item holding the connection's request settings.
 */
public abstract class MetadataProvider implements Handler
{
	protected ConnectionConfig connection;
	protected ResponseBuilder requestOptions;
	protected RequestContext client;

	@Override
	public void execute(RequestContext context) throws ApiException
	{
		client = context;
		connection = (ConnectionConfig) context.getAttribute("connection");
		requestOptions = SheetsUtil.createRequestParams(context, connection);
		reset();
		loadTables();
	}

	public abstract void reset() throws ApiException;

	public abstract void loadTables() throws ApiException;

	public abstract String getQuery();

	/**
	 * Makes the requests of the item give a column read from the path of the JSON reply.
	 */
	protected void addColumnMapping(ResponseBuilder item, String column, String path)
	{
		item.set("xpath:" + column, path);
	}

	protected RequestParams buildUrl(String url, String includeGridData, String key)
	{
		return SheetsDataSource.createParams(url, includeGridData, key);
	}
}

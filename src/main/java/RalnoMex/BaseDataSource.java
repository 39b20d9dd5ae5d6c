package RalnoMex;

/**
 * The base of the operations that read or write a table: initialize takes the connection, the query
 * (the context's attribute query), the item's settings and the table (Table or TableName) from the context,
 * and the conditions of the query the table's columns let the operation send (filterCache).
 */
public abstract class BaseDataSource
{
	protected RequestContext context;
	protected ConnectionConfig connection;
	protected ResponseBuilder settings;
	protected QueryState query;
	protected String table;
	protected ColumnSet schema = new ColumnSet();
	protected ValueCache valueCache;
	protected RequestCache requestCache;
	protected Handler request;
	protected FilterCache filterCache;

	public void initialize(RequestContext context) throws ApiException
	{
		this.context = context;
		this.connection = (ConnectionConfig) context.getAttribute("connection");
		this.settings = context.getInput();
		this.query = (QueryState) context.getAttribute("query");
		this.table = StringUtils.orDefault(settings.get("Table"), settings.get("TableName"));
		this.valueCache = new ValueCache();
		this.requestCache = new RequestCache();
		this.filterCache = new FilterCache();
		if (query != null && !query.isSimpleQuery())
		{
			filterCache.collect(query.getStatement().getCondition(), RangeFactory.getColumns(context, query.getStatement().getTable()));
		}
	}

	public void prepare() throws ApiException
	{
	}

	public void initRequest() throws ApiException
	{
	}
}

package RalnoMex;

import java.util.ArrayList;

/**
 * The base of the Drive commands (list, download, upload and delete files). initialize takes the
 * connection and the item, then runs the hooks readInputs, addParameters (the URL's parameters),
 * buildRequest (the URL: by default Drive's for the operation with those parameters) and buildBody.
 * Each reply record is given as a row unless processResponse takes it; complete gives the output row.
 */
public class BaseCommand implements ResponseListener
{
	protected ConnectionConfig connection;
	protected ResponseBuilder requestOptions;
	protected String url;
	protected String baseQuery;
	protected boolean byId;
	protected boolean allDrives;
	protected String mimeType;
	protected JsonBody body = new JsonBody();
	protected ArrayList<QueryParam> queryParams = new ArrayList<QueryParam>();

	public void initialize(RequestContext context) throws ApiException
	{
		connection = (ConnectionConfig) context.getAttribute("connection");
		requestOptions = SheetsUtil.createRequestParams(context, connection);
		byId = !StringUtils.isEmpty(context.getParameter("Id"));
		allDrives = connection.getBoolean("SupportsAllDrives", false);
		readInputs(context);
		addParameters(context);
		buildRequest(context);
		buildBody(context);
	}

	public void readInputs(RequestContext context) throws ApiException
	{
	}

	public void addParameters(RequestContext context) throws ApiException
	{
	}

	public void buildRequest(RequestContext context) throws ApiException
	{
		url = new DriveUrlBuilder.Builder(StatementType.SP, context.getParameter("Operation")).addParams(queryParams).build().buildUrl();
	}

	public void buildBody(RequestContext context) throws ApiException
	{
	}

	public void addParameter(String name, String value)
	{
		queryParams.add(new QueryParam(name, value));
	}

	/**
	 * Adds a parameter that the operation needs when required: its absence is an error.
	 */
	protected void requireParam(String name, String value, boolean required, String operation) throws ApiException
	{
		if (required && StringUtils.isEmpty(value))
		{
			throw ErrorFactory.sqlRequiredColumnsError("The [{0}] input is required by {1}.", name, name, operation);
		}
		addParameter(name, value);
	}

	/**
	 * The fields of the files a listing asks for (by id: of the one file).
	 */
	protected String getFields(String table, boolean byId)
	{
		String fields = "id,name,mimeType,description,owners,modifiedTime,createdTime,trashed,starred,viewedByMe,parents,size";
		return byId ? fields : "nextPageToken, " + table.toLowerCase() + "(" + fields + ")";
	}

	protected boolean isBoolean(String value)
	{
		return StringUtils.equalsIgnoreCase(value, "true") || StringUtils.equalsIgnoreCase(value, "false");
	}

	public void handleError(ApiException error) throws ApiException
	{
		throw error;
	}

	@Override
	public void processResponse(RequestContext context) throws ApiException
	{
	}

	/**
	 * Gives the output row: Success, with what the command set.
	 */
	public void complete(RequestContext context) throws ApiException
	{
		context.setValue("Success", "true");
		context.finish();
	}
}

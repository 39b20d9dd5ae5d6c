package RalnoMex;

/**
 * Lists Drive files (files.list) matching a query; each row is a file and carries the page's NextPageToken.
 */
public class DriveFileQuery implements Handler
{
	private String fields;
	private String query;
	private String orderBy;
	private String pageToken;

	public DriveFileQuery(String fields, String query, String orderBy)
	{
		this(fields, query, orderBy, null);
	}

	public DriveFileQuery(String fields, String query, String orderBy, String pageToken)
	{
		this.fields = fields;
		this.query = query;
		this.orderBy = orderBy;
		this.pageToken = pageToken;
	}

	@Override
	public void execute(RequestContext context) throws ApiException
	{
		ConnectionConfig connection = (ConnectionConfig) context.getAttribute("connection");
		RequestParams params = new RequestParams("https://www.googleapis.com/drive/v3/files");
		params.put("q", query);
		params.put("fields", fields);
		params.put("orderBy", orderBy);
		params.put("pageToken", StringUtils.isEmpty(pageToken) ? null : pageToken);
		params.put("pageSize", StringUtils.orDefault(connection.getProperty("Pagesize"), "1000"));
		if (connection.getBoolean("SupportsAllDrives", false) || !StringUtils.isEmpty(connection.getProperty("TeamDrive")))
		{
			params.put("supportsAllDrives", "true");
			params.put("includeItemsFromAllDrives", "true");
			params.put("corpora", "allDrives");
		}
		ResponseBuilder item = context.getInput().copy();
		item.set("url", params.toString());
		item.set("requesttype", "GET");
		item.set("repeatelementxpath", "/json/files");
		item.set("xpath:NextPageToken", "/json/nextPageToken");
		context.execute(new HttpRequest(), item, null);
	}
}

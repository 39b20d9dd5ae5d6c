package RalnoMex;

import com.google.gson.JsonElement;

/**
 * Creates the Drive file of an operation (CreateSpreadsheet: a Google spreadsheet) from the inputs Title,
 * Description, Starred and Parents, and gives its Id to the item; then the hooks prepareRequest (what
 * follows the creation) and checkErrors run. The output row holds Success and Id.
 */
public class RequestHandler implements Handler
{
	protected ConnectionConfig config;
	protected ApiException pendingError;

	@Override
	public void execute(RequestContext context) throws ApiException
	{
		config = (ConnectionConfig) context.getAttribute("connection");
		JsonBody body = new JsonBody();
		body.put("/json/name", context.getParameter("Title"), ValueType.STRING);
		body.put("/json/mimeType", MimeCategories.mimeTypes("Spreadsheets")[0], ValueType.STRING);
		body.put("/json/description", context.getParameter("Description"), ValueType.STRING);
		body.put("/json/starred", context.getParameter("Starred"), ValueType.BOOLEAN);
		String[] parents = StringUtils.isEmpty(context.getParameter("Parents")) ? new String[0] : StringUtils.split(context.getParameter("Parents"), ",");
		for (int i = 0; i < parents.length; i++)
		{
			body.put("/json/parents[" + i + "]", parents[i], ValueType.STRING);
		}
		HttpRequest request = SheetsUtils.buildRequest(config,
			new DriveUrlBuilder.Builder(StatementType.SP, context.getParameter("Operation")).build().buildUrl(), "POST");
		request.getItem().set("postdata", body.toString());
		JsonElement reply = request.send();
		String id = reply.getAsJsonObject().get("id").getAsString();
		context.getInput().set("Id", id);
		prepareRequest(context);
		checkErrors(context);
		context.setValue("Success", "true");
		context.setValue("Id", id);
		context.addRow();
	}

	/**
	 * What follows the creation of the file, whose id the item holds.
	 */
	public void prepareRequest(RequestContext context) throws ApiException
	{
	}

	public void checkErrors(RequestContext context) throws ApiException
	{
	}
}

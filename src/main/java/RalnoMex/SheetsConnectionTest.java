package RalnoMex;

/**
 * Tests the connection (googlesheetsadoTestConnection): reads the first spreadsheet of SpreadsheetId
 * with an API key, else lists one spreadsheet of the Drive; gives Success=true or the request's error.
 */
public class SheetsConnectionTest implements Handler
{
	@Override
	public void execute(RequestContext context) throws ApiException
	{
		ConnectionConfig connection = (ConnectionConfig) context.getAttribute("connection");
		ResponseBuilder item = SheetsUtil.createRequestParams(context, connection);
		if (!StringUtils.isBlank(connection.getProperty("APIKey")))
		{
			SheetsUtil.validateSpreadsheetIds(connection, !SheetsUtil.getSpreadsheetIds(connection).isEmpty(), false);
			item.set("url", SheetsDataSource.createParams("https://sheets.googleapis.com/v4/spreadsheets/"
				+ SheetsUtil.getSpreadsheetIds(connection).get(0), "false", connection.getProperty("APIKey")).toString());
			context.fetchAll(new HttpRequest(), item);
		}
		else
		{
			context.fetchAll(new DriveFileQuery("files(id)", SheetsUtil.buildSpreadsheetQuery(connection), null), item);
		}
		context.setValue("Success", "true");
		context.addRow();
	}
}

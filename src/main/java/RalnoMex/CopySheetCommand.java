package RalnoMex;

/**
 * Procedure CopySheet: copies the sheet SheetId of SpreadsheetId into DestinationSpreadsheetId
 * (sheets.copyTo); with SheetName the copy is then given that title (UpdateSheetPropertiesCommand).
 * The output row holds Success and the copy's SheetId.
 */
public class CopySheetCommand implements Handler
{
	@Override
	public void execute(RequestContext context) throws ApiException
	{
		String[] required = { "SpreadsheetId", "SheetId", "DestinationSpreadsheetId" };
		for (String name : required)
		{
			if (StringUtils.isEmpty(context.getParameter(name)))
			{
				throw ErrorFactory.sqlRequiredColumnsError("[{0}] parameter is required to perform this operation.", name, name);
			}
		}
		ResponseBuilder item = context.createBuilder();
		StringUtils.copyParams(context.getInput(), item, false);
		item.set("url", "https://sheets.googleapis.com/v4/spreadsheets/" + StringUtils.encode(context.getParameter("SpreadsheetId"))
			+ "/sheets/" + StringUtils.encode(context.getParameter("SheetId")) + ":copyTo");
		item.set("requesttype", "POST");
		item.set("postdata", "{" + ColumnUtil.jsonPair("destinationSpreadsheetId", context.getParameter("DestinationSpreadsheetId"), true) + "}");
		String sheetId = context.fetchAll(new HttpRequest(), item)[0].get("sheetId");
		if (!StringUtils.isEmpty(context.getParameter("SheetName")))
		{
			ResponseBuilder rename = context.createBuilder();
			StringUtils.copyParams(context.getInput(), rename, false);
			rename.set("SpreadsheetId", context.getParameter("DestinationSpreadsheetId"));
			rename.set("SheetId", sheetId);
			rename.set("Title", context.getParameter("SheetName"));
			context.fetchAll(new UpdateSheetPropertiesCommand(), rename);
		}
		context.setValue("Success", "true");
		context.setValue("SheetId", sheetId);
		context.addRow();
	}
}

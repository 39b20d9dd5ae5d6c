package RalnoMex;

/**
 * Procedure AddSheet: adds a sheet to a spreadsheet (batchUpdate addSheet) with the properties the inputs
 * give (Title, SheetId, Index, SheetType, Hidden, RightToLeft, the grid's RowCount, ColumnCount,
 * FrozenRowCount, FrozenColumnCount, HideGridlines); HeaderNames then become its first row (SheetRowInserter,
 * which deletes the sheet again when that fails).
 */
public class AddSheetCommand implements Handler
{
	@Override
	public void execute(RequestContext context) throws ApiException
	{
		String spreadsheetId = context.getParameter("SpreadsheetId");
		if (StringUtils.isEmpty(spreadsheetId))
		{
			throw ErrorFactory.sqlRequiredColumnsError("[{0}] parameter is required to perform this operation.", "SpreadsheetId", "SpreadsheetId");
		}
		String prefix = "/json/requests[0]/addSheet/properties/";
		JsonBody body = new JsonBody();
		body.put(prefix + "sheetId", context.getParameter("SheetId"), ValueType.NUMBER);
		body.put(prefix + "title", context.getParameter("Title"), ValueType.STRING);
		body.put(prefix + "index", context.getParameter("Index"), ValueType.NUMBER);
		body.put(prefix + "sheetType", context.getParameter("SheetType"), ValueType.STRING);
		body.put(prefix + "hidden", context.getParameter("Hidden"), ValueType.BOOLEAN);
		body.put(prefix + "rightToLeft", context.getParameter("RightToLeft"), ValueType.BOOLEAN);
		body.put(prefix + "gridProperties/rowCount", context.getParameter("RowCount"), ValueType.NUMBER);
		body.put(prefix + "gridProperties/columnCount", context.getParameter("ColumnCount"), ValueType.NUMBER);
		body.put(prefix + "gridProperties/frozenRowCount", context.getParameter("FrozenRowCount"), ValueType.NUMBER);
		body.put(prefix + "gridProperties/frozenColumnCount", context.getParameter("FrozenColumnCount"), ValueType.NUMBER);
		body.put(prefix + "gridProperties/hideGridlines", context.getParameter("HideGridlines"), ValueType.BOOLEAN);
		ResponseBuilder item = context.createBuilder();
		StringUtils.copyParams(context.getInput(), item, false);
		item.set("url", "https://sheets.googleapis.com/v4/spreadsheets/" + StringUtils.encode(spreadsheetId) + ":batchUpdate");
		item.set("requesttype", "POST");
		item.set("postdata", body.toString());
		item.set("repeatelementxpath", "/json/replies/addSheet/properties");
		String sheetId = context.fetchAll(new HttpRequest(), item)[0].get("sheetId");
		if (!StringUtils.isEmpty(context.getParameter("HeaderNames")))
		{
			SheetRowInserter inserter = new SheetRowInserter(spreadsheetId, sheetId);
			inserter.setResourceType("Sheet");
			context.fetchAll(inserter, context.getInput());
		}
		context.setValue("Success", "true");
		context.addRow();
	}
}

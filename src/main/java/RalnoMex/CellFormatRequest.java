/*
 * Builds a Google Sheets batchUpdate call that applies one repeatCell format (background colour,
 * bold, font size, font family) to a single cell range. execute checks the parameters, turns the
 * range into zero-based half-open row and column indices, assembles the JSON body and hands an
 * HTTP POST to the context with this object as the callback. onResponse then reports Success and
 * finishes the request. The context is kept in a field because onResponse receives only the
 * response builder.
 */
package RalnoMex;

public class CellFormatRequest implements Handler, Sheet {
	private RequestContext context;

	public CellFormatRequest() {
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void execute(RequestContext context) throws ApiException {
		this.context = context;
		ResponseBuilder rb = context.createBuilder();
		// Carries the caller's input parameters into the outgoing builder before the
		// request-specific url, method and body are set.
		StringUtils.copyParams(context.getInput(), rb, false);
		
		// required params
		String spreadsheetId = context.getParameter("spreadsheetid");
		if (StringUtils.isEmpty(spreadsheetId)) {
			throw ErrorFactory.sqlRequiredColumnsError("[{0}] parameter is required to perform this operation.", "SpreadsheetId", "SpreadsheetId");
		}
		String sheetId = context.getParameter("Sheetid");
		// SheetId is optional, but when given it must be a value that toInt maps to zero or more.
		if (!StringUtils.isEmpty(sheetId)&&StringUtils.toInt(sheetId, -1)<0) {
			throw ErrorFactory.sqlError("[{0}] parameter must be an integer greater than 0", "SheetId");			
		}
		String range = context.getParameter("Range");
		if (StringUtils.isEmpty(range)) {
			throw ErrorFactory.sqlRequiredColumnsError("[{0}] parameter is required to perform this operation.", "Range", "Range");
		}
		
		CellRange cellRange = new CellRange(range);
		// Start indices are the one-based row and column minus one, and end indices are left as
		// they are, which makes them exclusive bounds; rows 2 to 5 become startRowIndex 1 and
		// endRowIndex 5.
		String startRowIndex = StringUtils.intToString(cellRange.getStartRow()-1);
		String endRowIndex = StringUtils.intToString(cellRange.getEndRow());
		String startColumnIndex = StringUtils.intToString(cellRange.getStartColumn()-1);
		String endColumnIndex = StringUtils.intToString(cellRange.getEndColumn());
		String backgroundColor = context.getParameter("BackgroundColor");
		String backgroundRed = "";
		String backgroundGreen = "";
		String backgroundBlue = "";
		// BackgroundColor is read as "r,g,b" with three comma-separated numbers, each scaled by
		// normalizeColor.
		if (!StringUtils.isEmpty(backgroundColor)) {
			backgroundRed = normalizeColor(backgroundColor.split(",")[0]);
			backgroundGreen = normalizeColor(backgroundColor.split(",")[1]);
			backgroundBlue = normalizeColor(backgroundColor.split(",")[2]);
		}
		String bold = context.getParameter("Bold");
		String fontSize = context.getParameter("FontSize");
		String fontFamily = context.getParameter("FontFamily");
		
		JsonBody json = new JsonBody();
		json.put("/JSON/requests[0]/repeatCell/range/sheetId", sheetId, ValueType.NUMBER);
		json.put("/JSON/requests[0]/repeatCell/range/startRowIndex", startRowIndex, ValueType.NUMBER);
		json.put("/JSON/requests[0]/repeatCell/range/endRowIndex", endRowIndex, ValueType.NUMBER);
		json.put("/JSON/requests[0]/repeatCell/range/startColumnIndex", startColumnIndex, ValueType.NUMBER);
		json.put("/JSON/requests[0]/repeatCell/range/endColumnIndex", endColumnIndex, ValueType.NUMBER);
		if (!StringUtils.isEmpty(backgroundColor)) {
			json.put("/JSON/requests[0]/repeatCell/cell/userEnteredFormat/backgroundColorStyle/rgbColor/red", backgroundRed, ValueType.NUMBER);
			json.put("/JSON/requests[0]/repeatCell/cell/userEnteredFormat/backgroundColorStyle/rgbColor/green", backgroundGreen, ValueType.NUMBER);
			json.put("/JSON/requests[0]/repeatCell/cell/userEnteredFormat/backgroundColorStyle/rgbColor/blue", backgroundBlue, ValueType.NUMBER);
		}
		if (!StringUtils.isEmpty(fontSize)) {
			json.put("/JSON/requests[0]/repeatCell/cell/userEnteredFormat/textFormat/fontSize", fontSize, ValueType.NUMBER);
		}
		if (!StringUtils.isEmpty(fontFamily)) {
			json.put("/JSON/requests[0]/repeatCell/cell/userEnteredFormat/textFormat/fontFamily", fontFamily, ValueType.STRING);
		}
		if (!StringUtils.isEmpty(bold)) {
			json.put("/JSON/requests[0]/repeatCell/cell/userEnteredFormat/textFormat/bold", bold, ValueType.BOOLEAN);
		}
		// The field mask always names both the background colour and textFormat, whichever
		// optional parts were actually supplied.
		json.put("/JSON/requests[0]/repeatCell/fields", "userEnteredFormat(backgroundColorStyle.rgbColor,textFormat)", ValueType.STRING);
				
		rb.set("url", Messages.format("https://sheets.googleapis.com/v4/spreadsheets/{0}:batchUpdate", new String[]{spreadsheetId}));
		rb.set("requesttype", "POST");
		rb.set("postdata", json.toString());
		
		// The request completes asynchronously, and onResponse is called with the response.
		context.execute(new HttpRequest(), rb, this);
	}

	@Override
	public void onResponse(ResponseBuilder rb) throws ApiException {
		context.setValue("Success", "true");
		context.finish();
	}
	
	/**
	 * Scales a 0 to 255 channel into the 0 to 1 range the body expects and truncates it to two
	 * decimals without rounding. For example, 128/255 = 0.50196… becomes "0.50", 255 becomes "1.0"
	 * because min() stops at the string length, and 1 becomes "0.00".
	 */
	public String normalizeColor(String color) {
		double fColor = Double.parseDouble(color);
		double rRGB = fColor / 255;
		String strColor = String.valueOf(rRGB);
		if (strColor.contains(".")) {
			strColor = strColor.substring(0, Math.min(strColor.indexOf(".") + 3, strColor.length()));
		}
		return strColor;
	}

}

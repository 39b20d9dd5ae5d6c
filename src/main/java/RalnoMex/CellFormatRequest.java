package RalnoMex;

import java.util.HashMap;

public class CellFormatRequest implements Handler, Sheet {
	private RequestContext context;

	public CellFormatRequest() {
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void execute(RequestContext context) throws ServiceException {
		this.context = context;
		ResponseBuilder rb = context.newRequest();
		StringUtils.applySettings(context.getSettings(), rb, false);
		
		// required params
		String spreadsheetId = context.getParameter("spreadsheetid");
		if (StringUtils.isEmpty(spreadsheetId)) {
			throw ErrorFactory2.createError("[{0}] parameter is required to perform this operation.", "SpreadsheetId", new Object[0]);
		}
		String sheetIndex = context.getParameter("Sheetid");
		if (!StringUtils.isEmpty(sheetIndex)&&StringUtils.toInt(sheetIndex, -1)<0) {
			throw ErrorFactory2.createValueError("[{0}] parameter must be an integer greater than 0", "SheetId");			
		}
		String range = context.getParameter("Range");
		if (StringUtils.isEmpty(range)) {
			throw ErrorFactory2.createError("[{0}] parameter is required to perform this operation.", "Range", new Object[0]);
		}
		
		CellRange cellRange = new CellRange(range);
		String startRowIndex = StringUtils.formatInt(cellRange.getStartRow()-1);
		String endRowIndex = StringUtils.formatInt(cellRange.getEndRow());
		String startColumnIndex = StringUtils.formatInt(cellRange.getStartColumn()-1);
		String endColumnIndex = StringUtils.formatInt(cellRange.getEndColumn());
		String backgroundColor = context.getParameter("BackgroundColor");
		String fontColorRed = "";
		String fontColorGreen = "";
		String fontColorBlue = "";
		if (!StringUtils.isEmpty(backgroundColor)) {
			fontColorRed = normalizeColor(backgroundColor.split(",")[0]);
			fontColorGreen = normalizeColor(backgroundColor.split(",")[1]);
			fontColorBlue = normalizeColor(backgroundColor.split(",")[2]);
		}
		String bold = context.getParameter("Bold");
		String fontSize = context.getParameter("FontSize");
		String fontFamily = context.getParameter("FontFamily");
		
		JsonBody json = new JsonBody();
		json.put("/JSON/requests[0]/repeatCell/range/sheetId", sheetIndex, ValueType.NUMBER);
		json.put("/JSON/requests[0]/repeatCell/range/startRowIndex", startRowIndex, ValueType.NUMBER);
		json.put("/JSON/requests[0]/repeatCell/range/endRowIndex", endRowIndex, ValueType.NUMBER);
		json.put("/JSON/requests[0]/repeatCell/range/startColumnIndex", startColumnIndex, ValueType.NUMBER);
		json.put("/JSON/requests[0]/repeatCell/range/endColumnIndex", endColumnIndex, ValueType.NUMBER);
		if (!StringUtils.isEmpty(backgroundColor)) {
			json.put("/JSON/requests[0]/repeatCell/cell/userEnteredFormat/backgroundColorStyle/rgbColor/red", fontColorRed, ValueType.NUMBER);
			json.put("/JSON/requests[0]/repeatCell/cell/userEnteredFormat/backgroundColorStyle/rgbColor/green", fontColorGreen, ValueType.NUMBER);
			json.put("/JSON/requests[0]/repeatCell/cell/userEnteredFormat/backgroundColorStyle/rgbColor/blue", fontColorBlue, ValueType.NUMBER);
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
		json.put("/JSON/requests[0]/repeatCell/fields", "userEnteredFormat(backgroundColorStyle.rgbColor,textFormat)", ValueType.STRING);
				
		rb.set("url", StringUtils.format("https://sheets.googleapis.com/v4/spreadsheets/{0}:batchUpdate", new String[]{spreadsheetId}));
		rb.set("requesttype", "POST");
		rb.set("postdata", json.toString());
		
		context.send(new SheetsRequestHandler(), rb, this);
	}

	@Override
	public void onResponse(ResponseBuilder rb) throws ServiceException {
		context.getOutput().addRow(new HashMap<String, Object>());
		context.setOutput("Success", "true");
		context.complete();
	}
	
	public String normalizeColor(String color) {
		double fColor = Double.parseDouble(color);
		double rRGB = fColor / 255;
		String strColor = StringUtils.formatDouble(rRGB);
		if (strColor.contains(".")) {
			strColor = strColor.substring(0, strColor.indexOf(".") + 3);
		}
		return strColor;
	}

}

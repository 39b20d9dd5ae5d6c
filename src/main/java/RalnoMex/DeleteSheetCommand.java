package RalnoMex;

public class DeleteSheetCommand implements Handler, Sheet {
	private RequestContext callback;

	@Override
	public String getSourceName() {
		return null;
	}

	@Override
	public void execute(RequestContext callback) throws ServiceException {
		this.callback = callback;
		ResponseBuilder responseBuilder = callback.newRequest();
		StringUtils.applyProperties(callback.getProperties(), responseBuilder, false);

		String sheetId = callback.getParameter("Sheetid");
		if (StringUtils.isNullOrEmpty(sheetId))
			throw ErrorFactory2.sqlRequiredColumnsError("[{0}] parameter is required to perform this operation.",
					"SheetId");

		String spreadsheetId = callback.getParameter("spreadsheetid");
		if (StringUtils.isNullOrEmpty(spreadsheetId))
			throw ErrorFactory2.sqlRequiredColumnsError("[{0}] parameter is required to perform this operation.",
					"SpreadsheetId");

		StringBuilder postBody = new StringBuilder();
		postBody.append("{\"requests\": [");
		postBody.append("{\"deleteSheet\": {");
		postBody.append(ColumnUtil.jsonPair("sheetId", sheetId, false));
		postBody.append("}}");
		postBody.append("]}");

		responseBuilder.set("url",
				StringUtils.format("https://sheets.googleapis.com/v4/spreadsheets/{0}:batchUpdate",
						new String[] { spreadsheetId }));
		responseBuilder.set("requesttype", "POST");
		responseBuilder.set("postdata", postBody.toString());
		responseBuilder.set("isstoredprocedure", "true");

		HttpRequest httpRequest = new HttpRequest();
		callback.send(httpRequest, responseBuilder, this);
	}

	@Override
	public void onResponse(ResponseBuilder inputFeed) throws ServiceException {
		callback.getOutput().select("*");
		callback.setOutput("Success", "true");
		callback.finish();
	}

}

/*
 * Deletes one sheet from a spreadsheet by building a Sheets API batchUpdate request with a single
 * deleteSheet entry and handing it to the request context as a POST stored-procedure call. execute
 * checks both ids, builds the body and URL, then passes this object as the response handler;
 * onResponse reports success as one row.
 */
package RalnoMex;

public class DeleteSheetCommand implements Handler, Sheet {
	/**
	 * Saved in execute so that onResponse, which receives only the response builder, can write the
	 * result row.
	 */
	private RequestContext callback;

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void execute(RequestContext callback) throws ApiException {
		this.callback = callback;
		ResponseBuilder responseBuilder = callback.createBuilder();
		// The input parameters are copied into the builder before the request settings below are
		// set on it.
		StringUtils.copyParams(callback.getInput(), responseBuilder, false);

		// Both ids are required; a missing or empty one throws before any request is built.
		String sheetId = callback.getParameter("Sheetid");
		if (StringUtils.isNullOrEmpty(sheetId))
			throw ErrorFactory.sqlRequiredColumnsError("[{0}] parameter is required to perform this operation.",
					"SheetId", "SheetId");

		String spreadsheetId = callback.getParameter("spreadsheetid");
		if (StringUtils.isNullOrEmpty(spreadsheetId))
			throw ErrorFactory.sqlRequiredColumnsError("[{0}] parameter is required to perform this operation.",
					"SpreadsheetId", "SpreadsheetId");

		StringBuilder postBody = new StringBuilder();
		postBody.append("{\"requests\": [");
		postBody.append("{\"deleteSheet\": {");
		// The body has the form {"requests": [{"deleteSheet": {<sheetId pair>}}]}, a batch holding
		// exactly one request.
		postBody.append(ColumnUtil.jsonPair("sheetId", sheetId, false));
		postBody.append("}}");
		postBody.append("]}");

		responseBuilder.set("url",
				Messages.format("https://sheets.googleapis.com/v4/spreadsheets/{0}:batchUpdate",
						new String[] { spreadsheetId }));
		responseBuilder.set("requesttype", "POST");
		responseBuilder.set("postdata", postBody.toString());
		responseBuilder.set("isstoredprocedure", "true");

		HttpRequest httpRequest = new HttpRequest();
		callback.execute(httpRequest, responseBuilder, this);
	}

	@Override
	public void onResponse(ResponseBuilder inputFeed) throws ApiException {
		// Every call reports Success as true and adds a row; the response content is not read.
		callback.setValue("Success", "true");
		callback.addRow();
	}

}

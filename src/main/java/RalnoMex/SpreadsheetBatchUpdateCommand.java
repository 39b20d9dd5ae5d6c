package RalnoMex;

/**
 * This class implements Handler. It is responsible for calling the Google Sheets API to 
 * process the Batch Update API operation.
 */
public class SpreadsheetBatchUpdateCommand implements Handler, Sheet {
	/** Stores the {@link RequestContext}. */
	private RequestContext context;
	
	/** System variable for processing parameter values. */
	private ResponseBuilder params;
	
	/** Identifier of the spreadsheet resource. */
	private String spreadsheetId;

	/**
	 * Flag to indicate whether or not there is a range available for the 
	 * BatchUpdateRequest.  When true, the update is written to the range; when false, the 
	 * update uses a start position.
	 */
	private boolean hasRange = false;

	/**
	 * This method returns the name, but in this case it returns null.
	 * 
	 * @return Returns null.
	 */
	@Override
	public String getName() {
		return null;
	}

	/**
	 * This method is responsible for building and sending the batch update request from the 
	 * command context.
	 * 
	 * @param sctx Context ({@link RequestContext}) in which the commands occur.
	 * @throws ApiException Throws an exception if an error condition occurs.
	 */
	@Override
	public void execute(RequestContext sctx) throws ApiException {
		this.context = sctx;
		// Input values are copied into the builder first, because the URL and the request body
		// both read from it.
		this.params = this.context.createBuilder();
		
		// Obtain defaults
		StringUtils.copyParams(this.context.getInput(), this.params, false);
		this.spreadsheetId = this.params.getValue("spreadsheetid");
		// The spreadsheet id from the input forms the batchUpdate path.
		String url = Messages.format("https://sheets.googleapis.com/v4/spreadsheets/{0}:batchUpdate", new String[]{this.spreadsheetId});
		this.params.setValue("url", url);
		this.params.setValue("requesttype", "POST");
		this.params.setValue("postdata", this.buildRequestBody());

		this.context.execute(new HttpRequest(), this.params, this);
	}
	
	/**
	 * This method is responsible for constructing the request body for the API call based on 
	 * the parameter values.
	 * 
	 * @return Returns a body containing a JSON formatted request structure.
	 * @throws ApiException Throws an exception in the event of an error.
	 */
	private String buildRequestBody() throws ApiException {
		JsonBody body = new JsonBody();
		
		String sourceId = this.params.getValue("datasourceid");
		String rowLimit = this.params.getValue("rowlimit");
		String sheetId = this.params.getValue("sheetid");
		String rangeText = this.params.getValue("range");
		
		CellRange range = null;
		
		if (!StringUtils.isEmpty(rangeText)) {
			range = new CellRange(rangeText);
			// A range counts as a full area only when both its end row and end column are nonzero.
			// A start-only range falls back to a start position.
			if (range.getEndRow() != 0 && range.getEndColumn() != 0) {
				this.hasRange = true;
			}
		}
		
		// json/requests[0]/updateCells input area definition and selection type
		body.put("/json/requests[0]/updateCells/rows[0]/values[0]/dataSourceTable/dataSourceId", StringUtils.toJsonString(sourceId));
		
		if (!StringUtils.isEmpty(rowLimit)) {
			body.put("/json/requests[0]/updateCells/rows[0]/values[0]/dataSourceTable/rowLimit/value", StringUtils.toJsonString(rowLimit));
		}
		
		body.put("/json/requests[0]/updateCells/rows[0]/values[0]/dataSourceTable/columnSelectionType", StringUtils.toJsonString("SYNC_ALL"));
		body.put("/json/requests[0]/updateCells/fields", "\"dataSourceTable\"");
		
		if (this.hasRange) {
			body.put("/json/requests[0]/updateCells/range/sheetId", StringUtils.toJsonString(sheetId));
			// Cell references here are 1-based, but the API indexes are 0-based with exclusive
			// ends, so only the starts are decreased. Rows 2 to 5 become startRowIndex 1 and
			// endRowIndex 5.
			body.put("/json/requests[0]/updateCells/range/startRowIndex", StringUtils.toJsonString(StringUtils.intToString(range.getStartRow() - 1)));
			body.put("/json/requests[0]/updateCells/range/endRowIndex", StringUtils.toJsonString(StringUtils.intToString(range.getEndRow())));
			body.put("/json/requests[0]/updateCells/range/startColumnIndex", StringUtils.toJsonString(StringUtils.intToString(range.getStartColumn() - 1)));
			body.put("/json/requests[0]/updateCells/range/endColumnIndex", StringUtils.toJsonString(StringUtils.intToString(range.getEndColumn())));
		} else {
			body.put("/json/requests[0]/updateCells/start/sheetId", StringUtils.toJsonString(sheetId));
			// Without range text, the start holds only the sheet id.
			if (range != null) {
				body.put("/json/requests[0]/updateCells/start/rowIndex", StringUtils.toJsonString(StringUtils.intToString(range.getStartRow() - 1)));
				body.put("/json/requests[0]/updateCells/start/columnIndex", StringUtils.toJsonString(StringUtils.intToString(range.getStartColumn() - 1)));
			}
		}
		
		// json/requests[1]/refreshDataSource optional input
		String refreshType = this.params.getValue("refreshdatasourcemode");
		
		// Any other mode, including none or an empty value, adds no second request.
		if (StringUtils.isEqual(refreshType, "datasourceid")) {
			body.put("/json/requests[1]/refreshDataSource/dataSourceId", StringUtils.toJsonString(sourceId));
		} else if (StringUtils.isEqual(refreshType, "isall")) {
			body.put("/json/requests[1]/refreshDataSource/isAll", "true");
		} else if (StringUtils.isEqual(refreshType, "none")) {
			;
		}
		
		return body.toString();
	}

	/**
	 * This method clears the response values, marks the call as successful and then 
	 * completes execution.
	 * 
	 * @param root Represents the root ({@link ResponseBuilder}) of the response.
	 */
	@Override
	public void onResponse(ResponseBuilder root) throws ApiException {
		// Values from the API response are discarded. Only Success is reported.
		context.getResponse().getValues().clear();
		context.setValue("Success", "true");
		context.finish();
	}
}

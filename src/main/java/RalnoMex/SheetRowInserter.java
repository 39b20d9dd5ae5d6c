package RalnoMex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Inserts the header names as a row. On failure it deletes the targeted sheet or spreadsheet, then
 * rethrows.
 */
public class SheetRowInserter implements Handler {

	private boolean closeConnection = true;
	private boolean clearFirst;
	private boolean reportResult;
	
	private String resourceType;
	
	private String spreadsheetId;
	private String sheetId;
	
	/**
	 * Constructor.
	 */
	public SheetRowInserter() { }

	/**
	 * Constructor.
	 *
	 * @param spreadsheetId the spreadsheet ID to append the row.
	 */
	public SheetRowInserter(String spreadsheetId) {
		this(spreadsheetId, null);
	}

	/**
	 * Constructor.
	 *
	 * @param spreadsheetId the spreadsheet ID to append the row.
	 * @param sheetId the sheet ID to append the row, if available.
	 */
	public SheetRowInserter(String spreadsheetId, String sheetId) {
		this.spreadsheetId = spreadsheetId;
		this.sheetId = sheetId;
	}

	/**
	 * Sets whether to reset the parent connection's metadata cache when
	 * this handler finishes.
	 *
	 * @param closeConnection true to reset the parent connection.
	 */
	public void setCloseConnection(boolean closeConnection) {
		this.closeConnection = closeConnection;
	}

	/**
	 * Sets whether to reset the metadata cache of the new connection
	 * before inserting.
	 *
	 * @param clearFirst true to clear first.
	 */
	public void setClearFirst(boolean clearFirst) {
		this.clearFirst = clearFirst;
	}
	
	/**
	 * Sets whether to report a results set with the output.
	 *
	 * @param reportResult true to report the output.
	 */
	public void setReportResult(boolean reportResult) {
		this.reportResult = reportResult;
	}

	/**
	 * Sets the resource type to perform clean up.
	 * 
	 * @param resourceType "Sheet" to delete the sheet, otherwise the
	 *     spreadsheet is deleted.
	 */
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * Inserts the header names as a row into the specified spreadsheet
	 * and sheet, deleting the resource if that fails.
	 *
	 * @param context the batch context.
	 */
	@Override
	public void execute(RequestContext context) throws ApiException {
		ConnectionConfig parentConnection = (ConnectionConfig)context.getObject("connection");
		ConnectionConfig connection = null;
		ArrayList<String> hdrs = null;

		// Stays true when there are no header names, since nothing is inserted.
		boolean success = true;
		try {
			hdrs = this.readHeaderNames(context.getInput());
			// Missing or empty HeaderNames skips the insert, and no connection is opened.
			if (hdrs != null && hdrs.size() > 0) {
				connection = this.openSpreadsheet(parentConnection,spreadsheetId);
				if (this.clearFirst) { SheetsUtil.resetMetadataCache(connection); }
				String sheetsName = this.findSheetName(connection);
				StringBuilder builder = new StringBuilder();
				// One column letter per header, numbered from 1, paired with one quoted value
				// each, so the two lists always have equal length.
				builder.append("INSERT INTO [").append(sheetsName).append("] (").append(columnLetters(hdrs.size())).append(") VALUES (").append(quoteValues(hdrs)).append(");");
				SqlExecutor.execute(builder.toString(),connection);
			}
		} 
		catch(ApiException e) {
			success = false;
			ResponseBuilder response = context.createBuilder();
			// The input parameters are copied into the delete request as well.
			StringUtils.copyParams(context.getInput(), response, false);
			// Any other resource type, including null, deletes the whole spreadsheet.
			if (StringUtils.equalsIgnoreCase(this.resourceType, "Sheet")) {
				response.set("spreadsheetid", this.spreadsheetId);
				response.set("sheetid", this.sheetId);
				response.set("operation", "googleSheetDeleteSheet");
				context.fetchAll(new DeleteSheetCommand(), response);
			} else {//Spreadsheet
				response.set("Id", this.spreadsheetId);
				response.set("operation", "DeleteResource");
				context.fetchAll(new DeleteResourceCommand(), response);
			}
			// The original error is rethrown after cleanup. An exception from the delete call
			// would propagate instead.
			throw e;
		}
		finally {
			// Runs on both paths, in this order: close the new connection, reset the parent cache,
			// then report the result.
			if (connection != null && connection.isOpen() == true) {
				connection.close();
			}
			if (this.closeConnection) { SheetsUtil.resetMetadataCache(parentConnection); }
			// On failure the Success=false row is emitted before the exception leaves this method.
			if (this.reportResult) { this.writeResult(context, success); }
		}
	}

	/**
	 * Returns the header names from the response builder, if available.
	 * 
	 * @param response the response builder containing a comma-delimited 
	 *     header names field
	 * @return the header names or null when not available.
	 */
	private ArrayList<String> readHeaderNames(ResponseBuilder response) throws ApiException {
		String names = response.get("HeaderNames");
		if (StringUtils.isNullOrEmpty(names)) { return null; }
		return parseHeaders(names);
	}

	/**
	 * Parses the CSV values from the header names string.
	 * 
	 * @param names the header names string.
	 * @return a list containing the parsed values.
	 */
	private static ArrayList<String> parseHeaders(String names) throws ApiException {
		ValueCollector collector = new ValueCollector();
		// Escape sequences are not interpreted, so header text is taken literally.
		DelimitedParser parser = new DelimitedParser(collector,",",ParserOptions.Mode.TRUE);
		try {
			parser.setEscapeEnabled(false);
			parser.parse(names.toCharArray());
			parser.finish();
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
		return collector.getValues();
	}
	
	/**
	 * Opens a new spreadsheet connection.
	 * 
	 * @param parent the parent connection.
	 * @param spreadsheetId the spread sheet ID
	 * @return the new connection.
	 */
	private ConnectionConfig openSpreadsheet(ConnectionConfig parent, String spreadsheetId) throws ApiException { 
		Hashtable<String,String> params = new Hashtable<String,String>();
		params.put("header", "false");
		params.put("spreadsheetid",spreadsheetId);
		// With header off, the first row is data rather than column names. findSheetName matches
		// table names built from the IDs.
		params.put("useidastablename", "true");
		return SheetsUtil.rebuildConnection(parent,params);
	}

	/**
	 * Finds the sheet name belonging to the spread sheet.
	 * 
	 * @param connection the connection.
	 * @return the sheet name.
	 */
	private String findSheetName(ConnectionConfig connection) throws ApiException { 
		// With a sheet ID, one table named spreadsheetId_sheetId is requested, e.g. "abc_7".
		// Without it, all tables are listed and the first whose name matches the spreadsheet ID is
		// used.
		String worksheetName = (StringUtils.isNullOrEmpty(this.sheetId) ? null : this.spreadsheetId+"_"+this.sheetId);
		Dataset[] tableSet;
		try {
			tableSet = connection.getTables(null, null, worksheetName);
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
		String sheetName = null;
		if (tableSet == null || tableSet.length == 0) {
			throw ErrorFactory.newError("Something went wrong while retrieving the sheet information.");
		}
		if (StringUtils.isNullOrEmpty(worksheetName)) {
			for (Dataset table : tableSet) {
				if (StringUtils.matchesText(table.getName(), this.spreadsheetId)) {
					return table.getName();
				}
			}
			throw ErrorFactory.newError("Something went wrong while retrieving the sheet information.");
		} else {
			// With a sheet ID, the first returned table is used without checking its name.
			sheetName = tableSet[0].getName();
		}
		return sheetName;
	}

	/**
	 * Writes the result set.
	 *
	 * @param context the request context.
	 * @param success flag indicating whether the row insert succeeded.
	 */
	private void writeResult(RequestContext context, boolean success) throws ApiException {
		ResponseBuilder builder = context.getResponse();
		// Clears earlier values before Success is set and the row is emitted.
		builder.getValues().clear();
		String value = (success ? "true" : "false");
		context.setValue("Success", value);
		context.emitRow();
	}

	private static String columnLetters(int length) {
		StringBuilder builder = new StringBuilder();
		for (int i = 1; i <= length; i++) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(CellRange.toColumnLetter(i));
		}
		return builder.toString();
	}

	/**
	 * Example: [Name, O'Neil] gives 'Name', 'O''Neil'. A null entry becomes the text 'null'.
	 */
	private static String quoteValues(ArrayList<String> hdrs) {
		StringBuilder builder = new StringBuilder();
		for (String value : hdrs) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			// Quotes inside a value are doubled so the literal stays intact.
			builder.append("'").append(value == null ? null : value.replace("'", "''")).append("'");
		}
		return builder.toString();
	}

	@Override
	public String getName() {
		return "";
	}

}

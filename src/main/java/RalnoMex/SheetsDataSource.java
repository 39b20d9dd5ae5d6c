/*
 * Prepares range-based reads and writes of one table against the Google Sheets values API.
 * initialize reads connection settings, sets the row key column and orientation, and runs
 * initOptions. initOptions loads the column schema for non-simple queries, checks the selected
 * columns, loads the table's dataset definition, and resolves cellRange from an explicit range, a
 * computed offset and count, or the row key of cached row values. buildUrl and rangeReference then
 * build the request URL from the dataset's spreadsheet id, its sheet name and cellRange, so
 * initialize must run first. createRequest, addHeaders and initRequest assemble the chain of HTTP
 * handlers.
 */
package RalnoMex;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class for Google Sheets data sources.
 */
public class SheetsDataSource extends BaseDataSource {

	/**
	 * Response paths where error text and error codes are looked up; initialize passes them to
	 * StringUtils.configureErrors, with 429 as the rate-limit code.
	 */
	public static final String[] errorMessagePaths = new String[] { "/json/error/message", "/json/error/status",
			"/json/error_description" };
	public static final String[] errorCodePaths = new String[] { "/json/error/code", "/json/error" };
	public static final String[] errorCodePath = new String[] { "/json/error/code" };
	public static final String[] rateLimitCodes = new String[] { "429" };

	/**
	 * Range the request addresses; it stays null for the sheets, folders and spreadsheets tables
	 * and for simple queries, and buildUrl needs it set.
	 */
	private CellRange cellRange = null;
	public boolean includeHeader = false;
	public boolean vertical = false;
	public boolean showEmptyRows = false;
	public int pageSize = 1000;
	public String idColumn = "";
	public Dataset dataset;

	protected boolean ignoreErrorValues = true;

	/**
	 * Handlers go in this order: the header handlers from addHeaders, then the table name and
	 * result-set handlers, then the default handler last.
	 */
	protected HttpRequest createRequest(Hashtable<String, String> options, String tableName) throws ApiException {
		HttpRequest httpRequest = new HttpRequest();
		addHeaders(options, httpRequest, tableName);
		httpRequest.addHandler(new TableNameHandler(tableName));
		httpRequest.addHandler(new ResultSetHandler());
		httpRequest.addHandler(RequestHandlers.createDefaultHandler());
		return httpRequest;
	}

	protected void addHeaders(Hashtable<String, String> options, HttpRequest httpRequest, String tableName)
			throws ApiException {
		// A null options table becomes empty, so the handlers below never get null and the value
		// handler's last argument is false.
		if (options == null) {
			options = new Hashtable<String, String>();
		}
		// Only the ExcelRequest and DocsRequest subclasses get the value handler; unformatted is
		// true when the ValueRenderOption property equals UnformattedValue, ignoring case.
		if (this instanceof ExcelRequest || this instanceof DocsRequest) {
			boolean unformatted = StringUtils.equalsIgnoreCase(connection.getProperty("ValueRenderOption"),
					"UnformattedValue");
			httpRequest.addHandler(
					RequestHandlers.createValueHandler(ignoreErrorValues, unformatted, options.size() > 0));
		}
		httpRequest.addHandler(RequestHandlers.createOptionsHandler(options));
		httpRequest.addHandler(new ResponseHandler());
		httpRequest.addHandler(RequestHandlers.createHeaderHandler(options));
		httpRequest.addHandler(RequestHandlers.createTableHandler(connection, options, tableName));
	}

	protected static void addErrorFields(ResponseBuilder record, Vector<ResponseBuilder> records) throws ApiException {
		// The response's message field becomes ErrorMessage, and Success is True only when the
		// record holds no message value.
		record.set("ErrorMessage", record.get("message"));
		record.set("Success", record.getCount("message") == 0 ? "True" : "False");
		records.add(record);
	}

	public static void addOptions(ConnectionConfig config, RequestParams params) {
		params.put("valueRenderOption", SheetsUtil.getValueRenderOption(config));
		params.put("dateTimeRenderOption", SheetsUtil.getDateTimeRenderOption(config));
		params.put("majorDimension", SheetsUtil.getMajorDimension(config));
		params.put("prettyPrint", "false");
		SheetsUtil.addApiKeyParam(config, params);
	}

	public static RequestParams createParams(String url, String includeGridData) {
		return createParams(url, includeGridData, null);
	}

	public static RequestParams createParams(String url, String includeGridData, String key) {
		RequestParams params = new RequestParams(url);
		params.put("includeGridData", includeGridData);
		if (key != null) {
			SheetsUtil.addKeyParam(key, params);
		}
		return params;
	}

	public static void fillRecord(HashMap map, ResponseBuilder record) throws ApiException {
		// The record name is cleared, then every key of the map is copied as a field, so each
		// value must be a String or the cast fails.
		record.setName(null);
		String key;
		final Enumeration enum1 = StringUtils.keys(map);
		while (enum1.hasMoreElements()) {
			key = (String) enum1.nextElement();
			record.set(key, (String) map.get(key));
		}
	}

	@Override
	public void initialize(RequestContext executionContext) throws ApiException {
		// Read straight from the execution context before super.initialize runs; IgnoreErrorValues
		// defaults to false here, replacing the field's initial true.
		this.ignoreErrorValues = ((ConnectionConfig) executionContext.getObject("connection"))
				.getBoolean("IgnoreErrorValues", false);
		super.initialize(executionContext);
		// vertical is the opposite of the connection's horizontal setting and decides how
		// columnOrdinal and ColumnUtil.buildRange read positions.
		this.vertical = SheetsUtil.isHorizontal(connection) ? false : true;
		this.idColumn = ColumnUtil.getRowKeyColumn(connection);
		settings.set("usetransformsink", "true");
		this.initOptions();
		StringUtils.configureErrors(settings, errorMessagePaths, errorCodePaths, errorCodePath,
				rateLimitCodes, "EQUALS", null, null, "json");
	}

	@Override
	public void prepare() throws ApiException {
	}

	public CellRange getCellRange() {
		return this.cellRange;
	}

	private void initOptions() throws ApiException {
		boolean simpleTableName = false;
		// The showEmptyRows, header and PageSize settings default to false, true and 1000.
		this.showEmptyRows = StringUtils.toBoolean(this.settings.get("showEmptyRows"),
				false);
		this.includeHeader = StringUtils.toBoolean(this.settings.get("header"),
				true);
		this.pageSize = StringUtils.toInt(this.connection.getProperty("PageSize"), 1000);
		// simpleTableName is assigned inside the condition, so it stays false when there is no
		// query; a non-simple query loads the table's columns and publishes their count before the
		// selected columns are checked.
		if (query != null && !(simpleTableName = query.isSimpleQuery())) {
			schema = RangeFactory.getColumns(context, query.getStatement().getTable());
			settings.set("transform:colcount", schema.size() + "");
			this.checkColumns();
		}
		if (!StringUtils.isEmpty(table) && !simpleTableName) {
			// These three listing tables get no cell range.
			if (StringUtils.equalsIgnoreCase(table, "sheets") || StringUtils.equalsIgnoreCase(table, "folders") ||
					StringUtils.equalsIgnoreCase(table, "spreadsheets")) {
			} else {
				if (this instanceof ExcelRequest) {
					this.resolveRowRange(table);
				} else {
					this.loadDataset(table);
				}
				// Falls back to reading the dataset again if the range step left none.
				if (dataset == null) {
					dataset = ConfigReader.read(connection, table, true);
				}
				this.applyDatasetRange(dataset);
				if (StringUtils.toBoolean(context.getParameter("insertEmptyToDeleteAll"),
						false)) {
					// The insertEmptyToDeleteAll parameter replaces whatever range was resolved
					// with the fixed range A1:50.
					cellRange = new CellRange("A1:50");
				}
				// A range without a start cell is rejected only after all range steps have run.
				if (cellRange.getStartCell() == null) {
					throw ErrorFactory.newError("Range is not supported for defined tables with range.");
				}
			}
		}
	}

	private void applyDatasetRange(Dataset dataset) throws ApiException {
		// A user-defined dataset with its own Range property overrides the range computed so far;
		// row values may then override it again in loadRowValues, whose errors are rethrown
		// through ErrorFactory.wrap.
		if (StringUtils.toBoolean(dataset.getProperty("other:IsUserDefine"),
				false) && !StringUtils.isEmpty(dataset.getProperty("other:Range"))) {
			cellRange = new CellRange(dataset.getProperty("other:Range"));
		}
		try {
			loadRowValues();
		} catch (Exception ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	private void loadRowValues() throws Exception {
		// min and max start at the extremes so the first column seen sets both.
		int max = -1;
		int min = Integer.MAX_VALUE;
		int ordinal;
		QueryState currentQuery = this.query;
		Hashtable<String, ColumnInfo> columns = null;
		// Cached rows of this table take priority when they exist and a schema is loaded; only
		// fields whose lower-cased name is in the schema are kept, and later rows overwrite
		// earlier values of the same column. Otherwise a non-SELECT query uses the values
		// collected in valueCache.
		if (connection.getRowStore().contains(table) &&
				!schema.isEmpty()) {
			columns = new Hashtable<String, ColumnInfo>();
			for (final ResponseBuilder record : connection.getRowStore().getRows(table)) {
				for (String fieldName : record.getNames()) {
					if (schema.indexOf(fieldName.toLowerCase(), null) != -1) {
						columns.put(fieldName.toLowerCase(), new ColumnInfo(fieldName, record.get(fieldName),
								ComparisonOperator.EQUAL, schema.get(fieldName)));
					}
				}
			}
		}
		else if (currentQuery != null &&
				this.query.getType() != StatementType.SELECT) {
			columns = valueCache.getValues();
		}
		if (columns != null) {
			String rowIndex;
			final Enumeration<String> enum1 = columns.keys();
			while (enum1.hasMoreElements()) {
				final String name =  enum1.nextElement();
				// The row key column is left out of the span, since it names the row rather than a
				// cell.
				if (!StringUtils.equalsIgnoreCase(idColumn, name)) {
					ordinal = this.columnOrdinal(name);
					if (ordinal > max) {
						max = ordinal;
					}
					if (ordinal < min) {
						min = ordinal;
					}
				}
			}
			// With a row key value the range becomes one row spanning min to max: ordinals 3 and 5
			// with row key 7 give toColumnLetter(2) + "7:" + toColumnLetter(4) + "7".
			if (columns.containsKey(idColumn.toLowerCase())) {
				rowIndex = (columns.get(idColumn.toLowerCase())).getValue();
				cellRange = new CellRange(
						ColumnUtil.toColumnLetter(min - 1) + rowIndex + ":" + ColumnUtil.toColumnLetter(max - 1) + rowIndex);
			}
		}
	}

	public String resolveFunctionColumn(final FunctionCall call) throws ApiException {
		// Accepts exactly one argument, which must be a plain column reference and not a row id
		// reference, and returns that column's name; any other shape raises an SQL error.
		if (call.getArguments().size() < 1) {
			throw ErrorFactory.sqlError("Function '{0}' accepts at least {1} arguments",
					"EffectiveFormatBackgroundColor", "1");
		}
		if (call.getArguments().size() > 1) {
			throw ErrorFactory.sqlError("Function '{0}' accepts at most {1} arguments",
					"EffectiveFormatBackgroundColor", "1");
		}
		if (call.getArguments().get(0) instanceof ColumnReference &&
				!(call.getArguments().get(0) instanceof RowIdReference)) {
			return ((ColumnReference) call.getArguments().get(0)).getName();
		}
		throw ErrorFactory.sqlError(
				"Function '{0}' requires a column reference as the first argument.",
				"EffectiveFormatBackgroundColor", "1");
	}

	private void checkColumns() throws ApiException {
		String columnName;
		boolean updateColumn;
		boolean deleteColumn;
		boolean insertSheet;
		for (final SelectColumn selectColumn : query.getStatement().getColumns()) {
			columnName = selectColumn.getName();
			// EffectiveFormatBackgroundColor calls are checked against the column they wrap, not
			// their own name.
			if (selectColumn instanceof FunctionCall && StringUtils
					.equalsIgnoreCase(columnName, "EffectiveFormatBackgroundColor")) {
				columnName = this.resolveFunctionColumn((FunctionCall) selectColumn);
			}
			if (!schema.contains(columnName, columnName) && !(selectColumn instanceof RowIdReference)) {
				// With the Header setting on (its default) an unknown column is an error; with it
				// off the name is read as a column position and added to the schema as
				// VARCHAR(255), its ordinal stored one above the absolute index.
				if (StringUtils.toBoolean(settings.get("Header"), true)) {
					throw ErrorFactory.sqlError("The column [{0}] does not exist", columnName);
				}
				int ordinal = CellRange.columnIndex(columnName);
				final Hashtable<String, String> props = new Hashtable<String, String>();
				props.put("other:ordinal", StringUtils.intToString(ordinal + 1));
				props.put("other:absoluteOrdinal", StringUtils.intToString(ordinal));
				schema.add(new ColumnDefinition(new ColumnDefinition(columnName, java.sql.Types.VARCHAR, 255), props));
			}
		}
		// valueCache gets the statement, type and final schema, then is cleared unless the
		// statement is an UPDATE or DELETE with a condition or an INSERT with a source, whose
		// collected values loadRowValues may use.
		valueCache.setStatement(query.getStatement());
		valueCache.setType(this.query.getType());
		valueCache.setColumns(schema);
		updateColumn = ((this.query.getType() == StatementType.UPDATE
				&& this.query.getUpdateClause().getCondition() != null)
				? true
				: false);
		deleteColumn = ((this.query.getType() == StatementType.DELETE
				&& this.query.getDeleteClause().getCondition() != null)
				? true
				: false);
		insertSheet = ((this.query.getType() == StatementType.INSERT
				&& this.query.getInsertClause().getSource() != null)
				? true
				: false);
		if (!updateColumn && !deleteColumn && !insertSheet) {
			valueCache.reset();
		}
	}

	private void loadDataset(final String tableName) throws ApiException {
		// An explicit Range property on the dataset wins and returns early; otherwise a range is
		// built from an offset and a row count.
		dataset = ConfigReader.read(connection, tableName, true);
		final String range = dataset.getProperty("other:Range");
		if (!StringUtils.isEmpty(range)) {
			cellRange = new CellRange(range);
			return;
		}
		int off = 0;
		int cnt = -1;
		// Reads the Header setting itself, shadowing the includeHeader field.
		final boolean includeHeader = StringUtils.toBoolean(settings.get("Header"),
				true);
		// Worked cases: a SELECT with showEmptyRows, OFFSET 10, LIMIT 50 and the header on gives
		// off 10 and cnt 50 + 1 = 51; with showEmptyRows off and the header on, cnt goes -1, -2,
		// then -1; a non-SELECT with the header on gives cnt 0.
		if (query != null && query.getType() == StatementType.SELECT) {
			off = (showEmptyRows
					? Math.max(query.getLimit().getOffset(), 0)
					: 0);
			cnt = (showEmptyRows
					? ((query.getLimit().getCount() > 0)
							? query.getLimit().getCount()
							: cnt)
					: cnt);
			if (!showEmptyRows &&
					includeHeader) {
				--cnt;
			}
		}
		cnt += (includeHeader
				? 1
				: 0);
		try {
			// Rows already cached for the table replace the count with their number; any failure
			// here is ignored and the computed count stays.
			if (connection.getRowStore().contains(tableName)) {
				cnt = connection.getRowStore().getRows(tableName).length;
			}
		} catch (Exception ex) {
		}
		cellRange = new CellRange(ColumnUtil.buildRange(vertical, off, cnt));
	}

	private void resolveRowRange(final String tableName) throws ApiException {
		// Builds the base range through loadDataset, then bounds it by RowScanDepth: with depth -1
		// and no configured range the column end becomes the dataset's column count; otherwise a
		// range with no count, or a count above the depth, is capped.
		int count;
		loadDataset(tableName);
		int scanDepth = rowScanDepth();
		if (scanDepth == -1 && StringUtils.isEmpty(
				SheetsUtil.getRange(connection, tableName))) {
			cellRange.setColumnEnd(SheetsUtil.getColumnCount(dataset));
		}
		else if (scanDepth != -1 && (cellRange.getCount() == 0 || cellRange.getCount() > scanDepth)) {
			// The cap uses the includeHeader field: depth 100 with the header off gives 99, so a
			// vertical range starting at 0 ends at row 99 and its start moves to 1.
			count = (includeHeader
					? scanDepth
					: --scanDepth);
			if (vertical) {
				cellRange.setRowEnd(count + cellRange.getStart());
				if (cellRange.getStart() == 0) {
					cellRange.setStart(1);
				}
			} else {
				cellRange.setColumnEnd(count + cellRange.getStart());
			}
		}
	}

	@Override
	public void initRequest() throws ApiException {
		// Each call replaces the caches and the request, discarding earlier state, and gives
		// addHeaders null options.
		requestCache = new RequestCache();
		request = new HttpRequest();
		valueCache = new ValueCache();
		filterCache = new FilterCache();
		this.addHeaders(null, (HttpRequest) request, table);
	}

	public String buildUrl() throws ApiException {
		// Uses the Sheets API v4 values endpoint and needs dataset and cellRange set by
		// initialize.
		return "https://sheets.googleapis.com/v4/spreadsheets/" +
				SheetsUtil.getSpreadsheetId(dataset) + "/values/" + this.rangeReference();
	}

	public String rangeReference() throws ApiException {
		// The sheet name is quoted and encoded, followed by ! and the encoded A1 range.
		return "'" + StringUtils.encode(SheetsUtil.getSheetName(dataset)) + "'!" +
				StringUtils.encode(this.getCellRange().getA1Notation());
	}

	public int columnOrdinal(String columnName) throws ApiException {
		// The schema ordinal wins; failing that, a horizontal layout reads the digits after the
		// first character (R5 gives 5) and a vertical one converts column letters; no result is an
		// error.
		int ordinal = SheetsUtil.getOrdinal(schema.get(columnName));
		if (ordinal == -1) {
			if (!vertical) {
				ordinal = StringUtils.toInt(columnName.substring(1), -1);
			} else {
				ordinal = CellRange.columnIndex(columnName);
			}
		}
		if (ordinal == -1) {
			throw ErrorFactory.newError("Cannot find the ordinal for the specified column.");
		}
		return ordinal;
	}

	public static String[] splitEscaped(final String input) {
		// Splits on commas, where a backslash before a comma turns it into a literal comma, and a
		// comma with nothing collected before it is dropped: a\,b,c yields "a,b" and "c", and ,,x
		// yields only "x".
		Vector<String> result = new Vector<String>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < input.length(); ++i) {
			char ch = input.charAt(i);
			if (ch == ',') {
				if (i != 0 && sb.length() >= 1) {
					if (input.charAt(i - 1) != '\\') {
						result.add(sb.toString());
						sb = new StringBuilder();
					} else {
						sb.replace(sb.length() - 1, sb.length(), ",");
					}
				}
			} else {
				sb.append(ch);
			}

		}
		if (!StringUtils.isEmpty(sb.toString())) {
			result.add(sb.toString());
		}
		return StringUtils.toArray(result);
	}

	public int rowScanDepth() throws ApiException {
		// RowScanDepth defaults to 100.
		return StringUtils.toInt(connection.getProperty("RowScanDepth"), 100);
	}
}

/*
 * Builds the table catalog for spreadsheets. It first gathers spreadsheet ids, either from the
 * configured ids or names or from Drive folder and team-drive queries. It then fetches each
 * spreadsheet's sheet properties and writes one catalog row per table through client.setValue and
 * client.addRow. The nextPageToken field is a paging cursor shared by the request loops and the
 * onResponse callback. sheetIndex collects ids from onResponse, and parentToChildren is filled
 * during the recursive folder scan. loadTables has to call setupRequest before anything else reads
 * these fields.
 */
package RalnoMex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class SheetTableCatalog extends MetadataProvider implements Handler, Sheet {
	
	// These two flags are set by setupRequest from the connection properties. listSpreadsheetIds
	// uses them to choose between a lookup by id or name and a folder scan.
	private boolean hasSpreadsheetId;
	private boolean hasSpreadsheetName;
	// Replaced with a fresh index on each setupRequest call and filled only through onResponse, so
	// it holds ids from the current load.
	private SheetIdIndex sheetIndex;
	// Maps each file's parents value to the ids listed under it; collectMatchingFiles writes it
	// and addDescendantIds walks it.
	private final Hashtable<String, ArrayList<String>> parentToChildren = new Hashtable<>();
	// Each paging loop sets this to null before a request and keeps looping only while a response
	// puts a non-empty token back.
	private String nextPageToken;
		
	@Override
	public void reset() throws ApiException{
	}
		
	@Override
	public void loadTables() throws ApiException{
		// Must come first because validation reads the id and name flags and the later Drive
		// queries write into the new sheetIndex.
		setupRequest();
		SheetsUtil.validateSpreadsheetIds(connection, hasSpreadsheetId, hasSpreadsheetName);

		Vector<SheetInfo> sheets = collectSheetInfos();
		applyTableDefinitions(StringUtils.toBoolean(connection.getProperty("UseSimpleNames"), false), sheets, parseTableDefinitions());
	}

	private void setupRequest() throws ApiException {
		hasSpreadsheetId = !StringUtils.isNullOrEmpty(connection.getProperty("spreadsheetid"));
		hasSpreadsheetName = !StringUtils.isNullOrEmpty(connection.getProperty("spreadsheet"));

		sheetIndex = new SheetIdIndex();
		requestOptions.set("requesttype", "get");
	}

	private Vector<SheetInfo> collectSheetInfos() throws ApiException {
		Vector<String> spreadsheetIds = listSpreadsheetIds();
		Vector<SheetInfo> sheets = new Vector<>();
		boolean skipHiddenSheets = connection.getBoolean("SkipHiddenSheets", false);

		for (String spreadsheetId : spreadsheetIds) {
			sheets.addAll(fetchSheetInfos(spreadsheetId, skipHiddenSheets));
		}
		return sheets;
	}

	// Requests one spreadsheet's sheet properties and turns each returned row into a SheetInfo.
	// Errors other than the two rethrown cases are ignored, so that spreadsheet adds only the rows
	// the collector already holds, possibly none.
	private Vector<SheetInfo> fetchSheetInfos(String spreadsheetId, boolean skipHiddenSheets) throws ApiException {
		Vector<SheetInfo> result = new Vector<>();
		// Rewrites shared requestOptions, including the url, so each spreadsheet's settings
		// replace the previous ones.
		configureSheetRequest(spreadsheetId);

		QueryRowCollector rowCollector = new QueryRowCollector(client, requestOptions, skipHiddenSheets);
		SheetRequest request = new SheetRequest(connection, rowCollector);

		try {
			request.execute(true);
		} catch (ApiException e) {
			// A missing-token message is always rethrown after wrapping, and a fatal error as
			// defined by ConnectionConfig is rethrown unchanged; all other API errors fall
			// through.
			if (StringUtils.contains(StringUtils.getMessage(e), "You must provide the OAuth access token", true)) {
				throw ErrorFactory.wrapWithMessage(e, null);
			} else if (ConnectionConfig.isFatalError(connection, e)) {
				throw e;
			}
		}

		// A failure while converting rows stops the loop but keeps the SheetInfo entries built
		// before it.
		try {
			for (ResponseBuilder row : rowCollector.getRows()) {
				result.add(toSheetInfo(row));
			}
		} catch (Exception e) {
			// keep the sheets read so far
		}
		return result;
	}

	private void configureSheetRequest(String spreadsheetId) throws ApiException {
		// Each repeated element is one sheet's properties. The column mappings copy the
		// spreadsheet-level locale, id and title onto every sheet row under the names toSheetInfo
		// reads.
		requestOptions.set("repeatElementXpath", "/json/sheets/properties");
		addColumnMapping(requestOptions, "__culture", "json/properties/locale");
		addColumnMapping(requestOptions, "__spreadsheetid", "json/spreadsheetId");
		addColumnMapping(requestOptions, "__title", "json/properties/title");
		requestOptions.set("url",
				buildUrl("https://sheets.googleapis.com/v4/spreadsheets/" + spreadsheetId, "false", requestOptions.get("APIKey"))
						.toString());
	}

	private SheetInfo toSheetInfo(ResponseBuilder row) throws ApiException {
		SheetInfo sheet = new SheetInfo();
		sheet.spreadsheetId = row.getValue("__spreadsheetid");
		sheet.sheetId = row.getValue("sheetId");
		sheet.spreadsheetTitle = row.getValue("__title");
		sheet.culture = row.getValue("__culture");
		sheet.sheetTitle = row.getValue("title");
		sheet.columnCount = row.getValue("gridProperties.columncount");
		sheet.rowCount = row.getValue("gridProperties.rowcount");
		return sheet;
	}

	private Vector<String> listSpreadsheetIds() throws ApiException {
		// An explicit spreadsheet id or name takes precedence over any folder or team-drive
		// filter.
		if (hasSpreadsheetId || hasSpreadsheetName) {
			return listIdsBySpreadsheetName();
		}
		return listIdsFromFolders();
	}

	private Vector<String> listIdsBySpreadsheetName() throws ApiException {
		// Configured ids come first. Ids found by name are then appended in created-time order,
		// with no check against ids already in the list.
		Vector<String> resultSpreadsheetIds = SheetsUtil.toVector(SheetsUtil.getSpreadsheetIds(connection));

		if (hasSpreadsheetName) {
			listFilesByName(SheetsUtil.getSpreadsheetNames(connection));
			resultSpreadsheetIds.addAll(sheetIndex.getAllIds());
		}
		return resultSpreadsheetIds;
	}

	private Vector<String> listIdsFromFolders() throws ApiException {
		// The id list starts from the configured folder ids and is extended with matching team
		// drives and folders. fetchChildFiles then lists the files inside all of them.
		if (SheetsUtil.hasDriveFilters(connection)) {
			ArrayList<String> ids = SheetsUtil.getFolderIds(connection);
			addSelectedFileIds(ids);
			fetchChildFiles(ids);
		} else {
			listRootFolderFiles();
		}
		return sheetIndex.getAllIds();
	}

	private void addSelectedFileIds(ArrayList<String> targetIds) throws ApiException {
		String[] teamDriveNames = SheetsUtil.getTeamDriveIds(connection);
		if (teamDriveNames != null && teamDriveNames.length > 0) {
			targetIds.addAll(findIdsByNameOrId(teamDriveNames, targetIds));
		}

		String[] folderNames = SheetsUtil.getFolderNames(connection);
		if (folderNames != null && folderNames.length > 0) {
			if (StringUtils.toBoolean(connection.getProperty("RecurseFolders"), false)) {
				collectRecursiveFileIds(targetIds, folderNames);
			} else {
				targetIds.addAll(findIdsByName(folderNames, targetIds));
			}
		}
	}

	private void fetchChildFiles(ArrayList<String> ids) throws ApiException {
		// Nothing in this loop shrinks ids, so it ends only if buildBatchedNameQuery takes the ids
		// it uses out of the list.
		while (ids.size() > 0) {
			fetchFolderFiles(SheetsUtil.buildBatchedNameQuery(ids, connection, "('{0}' in parents)"));
		}
	}

	private void listRootFolderFiles() throws ApiException {
		fetchFolderFiles(SheetsUtil.buildSpreadsheetQuery(connection));
	}

	private void fetchFolderFiles(String query) throws ApiException {
		String fields = "nextPageToken, files(id,name,mimeType,createdTime)";
		// Each page goes through client.execute with this as the handler. onResponse records
		// spreadsheet ids and the next token for the following iteration.
		do {
			DriveFileQuery request = new DriveFileQuery(fields, query, "createdTime", nextPageToken);
			nextPageToken = null;
			client.execute(request, requestOptions, this);
		} while (!StringUtils.isNullOrEmpty(nextPageToken));
	}

	// Lists folders page by page and adds those whose name matches folderNames, recording each
	// file's parent link. It then adds every descendant of each target id found through
	// parentToChildren.
	private void collectRecursiveFileIds(ArrayList<String> targetIds, String[] folderNames) throws ApiException {
		String fields = "nextPageToken, files(id,name,parents)";
		String query = SheetsUtil.buildFolderQuery(connection);

		do {
			DriveFileQuery request = new DriveFileQuery(fields, query, null, nextPageToken);
			nextPageToken = null;
			ResponseBuilder[] resources = client.fetchAll(request, requestOptions);
			collectMatchingFiles(resources, targetIds, folderNames);
		} while (!StringUtils.isNullOrEmpty(nextPageToken));

		// The set holds each target id and all its descendants. For example, if A links to B and B
		// links to C, then A expands to {A, B, C}; only ids not already present are appended to
		// targetIds.
		HashSet<String> allMatchingIds = new HashSet<>();
		for (String id : targetIds) {
			addDescendantIds(allMatchingIds, id);
		}

		for (Object id : allMatchingIds.toArray()) {
			if (!targetIds.contains((String) id)) {
				targetIds.add((String) id);
			}
		}
	}

	private void collectMatchingFiles(ResponseBuilder[] resources, ArrayList<String> targetIds, String[] folderNames)
			throws ApiException {
		if (resources.length == 0) {
			return;
		}
		// The token for the next page is read from the last resource of the current page, so an
		// empty page leaves it null and ends the loop.
		nextPageToken = resources[resources.length - 1].getValue("nextPageToken");

		for (ResponseBuilder resource : resources) {
			String id = resource.getValue("id");
			if (!targetIds.contains(id) && StringUtils.containsValue(folderNames, resource.getValue("name"), false)) {
				targetIds.add(id);
			}

			// The parents value is used whole as the map key, so it links a child only to that
			// exact string.
			String parentIds = resource.getValue("parents");
			if (!StringUtils.isNullOrEmpty(parentIds)) {
				addParentLink(parentIds, id);
			}
		}
	}

	private void addParentLink(String parentId, String childId) {
		if (!parentToChildren.containsKey(parentId)) {
			parentToChildren.put(parentId, new ArrayList<>(Arrays.asList(childId)));
			return;
		}

		parentToChildren.get(parentId).add(childId);
	}

	// Depth-first walk that adds parentId even when it has no children, then recurses into each
	// child listed for it.
	private void addDescendantIds(HashSet<String> result, String parentId) {
		result.add(parentId);
		if (!parentToChildren.containsKey(parentId)) {
			return;
		}

		for (String childId : parentToChildren.get(parentId)) {
			addDescendantIds(result, childId);
		}
	}

	// Runs one name query over the folder names and returns the ids of all results not already in
	// targetIds.
	private ArrayList<String> findIdsByName(String[] folderNames, ArrayList<String> targetIds) throws ApiException {
		String query = SheetsUtil.buildNameQuery(folderNames, connection, true);
		DriveFileQuery request = new DriveFileQuery(null, query, "createdTime");
		ResponseBuilder[] resources = client.fetchAll(request, requestOptions);
		return filterNewIds(resources, targetIds);
	}

	// Lists all drives and keeps those whose name or id matches one of the values. Ids already in
	// targetIds are skipped.
	private ArrayList<String> findIdsByNameOrId(String[] values, ArrayList<String> targetIds) throws ApiException {
		ResponseBuilder[] resources = client.fetchAll(new DriveListQuery(), requestOptions);
		ArrayList<String> matchedIds = new ArrayList<>();
		for (ResponseBuilder resource : resources) {
			String id = resource.getValue("id");
			if (!targetIds.contains(id) && (StringUtils.containsValue(values, resource.getValue("name"), true)
					|| StringUtils.containsValue(values, id, true))) {
				matchedIds.add(id);
			}
		}
		return matchedIds;
	}

	private void listFilesByName(String[] values) throws ApiException {
		String query = SheetsUtil.buildNameQuery(values, connection, false);
		fetchFolderFiles(query);
	}

	// Only ids already in targetIds are excluded, so an id repeated within resources is returned
	// more than once.
	private ArrayList<String> filterNewIds(ResponseBuilder[] resources, ArrayList<String> targetIds) throws ApiException {
		ArrayList<String> result = new ArrayList<>();
		for (ResponseBuilder resource : resources) {
			String id = resource.getValue("id");
			if (!targetIds.contains(id)) {
				result.add(id);
			}
		}
		return result;
	}

	// Runs two passes. First, each defined table is matched against the first sheet whose
	// spreadsheetTitle_sheetTitle or spreadsheetId_sheetTitle equals the definition name, ignoring
	// case. The table is emitted under the defined name and range, and a definition with no match
	// is emitted as a bare SheetInfo holding only the name. Second, every sheet is emitted under
	// its default name unless a definition without a range claimed it. For example,
	// Budget=Finance_Q1 replaces the Finance_Q1 table, while Budget=Finance_Q1!A1:C10 adds Budget
	// and keeps Finance_Q1.
	protected void applyTableDefinitions(boolean useSimpleNames, Vector<SheetInfo> sheets,
			Hashtable<String, TableDefinition> tableDefinitions) throws ApiException {
		Hashtable<String, SheetInfo> definedSheets = new Hashtable<>();
		HashSet<String> usedTableNames = new HashSet<>();

		if (tableDefinitions.size() > 0) {
			Enumeration<String> tableNames = tableDefinitions.keys();
			while (tableNames.hasMoreElements()) {
				boolean matched = false;
				String tableName = tableNames.nextElement();
				TableDefinition definition = tableDefinitions.get(tableName);

				for (SheetInfo sheet : sheets) {
					if (StringUtils.equalsIgnoreCase(definition.name, sheet.spreadsheetTitle + "_" + sheet.sheetTitle)
							|| StringUtils.equalsIgnoreCase(definition.name, sheet.spreadsheetId + "_" + sheet.sheetTitle)) {
						matched = true;
						sheet.tableName = tableName;
						sheet.userDefined = true;
						sheet.range = definition.range;
						emitTable(useSimpleNames, sheet, usedTableNames);
						if (StringUtils.isNullOrEmpty(definition.range)) {
							// The key is built from the title form even when the match used the
							// id, because the second pass checks titles only.
							definedSheets.put((sheet.spreadsheetTitle + "_" + sheet.sheetTitle).toLowerCase(), sheet);
						}
						break;
					}
				}

				if (!matched) {
					emitTable(useSimpleNames, new SheetInfo(tableName), usedTableNames);
				}
			}
		}

		for (SheetInfo sheet : sheets) {
			// Overwriting these fields is safe here because the first pass has already written its
			// rows for this sheet.
			sheet.tableName = sheet.spreadsheetTitle + "_" + sheet.sheetTitle;
			sheet.userDefined = false;
			sheet.range = null;
			if (!definedSheets.containsKey(sheet.tableName.toLowerCase())) {
				emitTable(useSimpleNames, sheet, usedTableNames);
			}
		}
	}

	// Writes one catalog row. The name is either spreadsheetId_sheetId, when the connection says
	// ids are table names, or a sanitized name made unique against usedTableNames. Both passes
	// share that set so their names never clash. A bare SheetInfo leaves every column except the
	// name null.
	protected void emitTable(boolean useSimpleNames, SheetInfo sheet, HashSet<String> usedTableNames) throws ApiException {
		client.setValue("BaseCatalogName", connection.getCatalog());
		client.setValue("BaseSchemaName", connection.getSchema());
		client.setValue("other:SheetName", sheet.sheetTitle);

		String tableName;
		if (SheetsUtil.useIdAsTableName(connection)) {
			tableName = sheet.spreadsheetId + "_" + sheet.sheetId;
		} else {
			tableName = uniqueTableName(sheet.tableName, useSimpleNames, usedTableNames);
		}

		client.setValue("TableName", tableName);
		client.setValue("other:rowCount", sheet.rowCount);
		client.setValue("other:columnCount", sheet.columnCount);
		client.setValue("other:SpreadsheetID", sheet.spreadsheetId);
		client.setValue("other:sheetID", sheet.sheetId);
		client.setValue("other:Culture", sheet.culture);
		client.setValue("other:Range", sheet.range);
		client.setValue("other:IsUserDefine", StringUtils.booleanToString(sheet.userDefined));

		client.setValue("TableType", "TABLE");
		client.setValue("IsInsertable", "true");
		client.setValue("IsUpdateable", "true");
		client.setValue("IsDeletable", "true");
		client.setValue("IsStandardTable", "false");
		client.addRow();
	}

	@Override
	public String getQuery(){
		return null; 
	}
	
	// DefineTables is a comma list of name=value pairs. A value may end in a range after its last
	// '!', or after its last '#' if it has no '!'. For example, T1=Book_Sheet!A1:B5 gives the name
	// Book_Sheet and the range A1:B5. If CellRange rejects the range, the whole value becomes the
	// name with an empty range. Pairs without exactly two non-empty parts are dropped, and a
	// repeated table name replaces the earlier entry.
	private Hashtable<String, TableDefinition> parseTableDefinitions(){
		Hashtable<String, TableDefinition> tableDefinitions = new Hashtable<>();
		String defineTables = connection.getProperty("DefineTables");
		if(!StringUtils.isNullOrEmpty(defineTables)){
			String[] tables = StringUtils.split(defineTables, true, ",", true);
			if(tables.length>0){
				for(String table:tables){
					String[] nameAndValue = StringUtils.split(table, false, "=", true);
					TableDefinition tableDefinition = null;
					if(nameAndValue.length==2 && !StringUtils.isNullOrEmpty(nameAndValue[0])
							&& !StringUtils.isNullOrEmpty(nameAndValue[1])){
						if(nameAndValue[1].contains("!") || nameAndValue[1].contains("#")){
							try{
								String rangeseparator = "!";
								if(!nameAndValue[1].contains("!"))
									rangeseparator = "#";
								String range = nameAndValue[1].substring(nameAndValue[1].lastIndexOf(rangeseparator)+1);
								//to check valid range or not
								new CellRange(range);
								tableDefinition = new TableDefinition(nameAndValue[1].substring(0, nameAndValue[1].lastIndexOf(rangeseparator)), range);
							}catch(Exception e){
								tableDefinition = new TableDefinition(nameAndValue[1], "");
							}
						}
						else
							tableDefinition = new TableDefinition(nameAndValue[1], "");
					}
					if(tableDefinition != null)
						tableDefinitions.put(nameAndValue[0], tableDefinition);
				}
			}
		}
		return tableDefinitions;
	}

	private String uniqueTableName(String name, boolean useSimpleNames, HashSet<String> usedTableNames) {
		return StringUtils.makeUnique(usedTableNames, SheetsUtil.toTableName(name, useSimpleNames), true, "_");
	}
	
	// Called for each response row during client.execute. It stores the next page token and
	// records only spreadsheet-type files, keyed by creation time in milliseconds. A file with no
	// creation time uses key 1.
	@Override
	public void onResponse(ResponseBuilder resourcebuilder) throws ApiException{
		nextPageToken = resourcebuilder.getValue("NextPageToken");
		if(StringUtils.equalsIgnoreCase(resourcebuilder.getValue("mimetype"), "application/vnd.google-apps.spreadsheet")){
			String createdtime = resourcebuilder.getValue("createdTime");
			long timetosort = 1;
			if(!StringUtils.isNullOrEmpty(createdtime))
				timetosort = DateParser.parse(createdtime).getTime();
			sheetIndex.addId(timetosort, resourcebuilder.getValue("id"));
		}
	}
	
	// A TreeMap keyed by creation time, so getAllIds returns ids from oldest to newest. Ids with
	// the same time keep their insertion order.
	public class SheetIdIndex{
		private TreeMap<Long, ArrayList<String>> idsByCreatedTime = new TreeMap<>();
		
		public void addId(long createdTime, String id){
			if(!idsByCreatedTime.containsKey(createdTime)){
				idsByCreatedTime.put(createdTime, new ArrayList<>(Arrays.asList(new String[]{id})));
			}else{
				ArrayList<String> existingIds = idsByCreatedTime.get(createdTime);
				existingIds.add(id);
				idsByCreatedTime.put(createdTime, existingIds);
			}
		}
		
		public Vector<String> getAllIds(){
			Vector<String> ids = new Vector<>();
			for(Long createdTime : idsByCreatedTime.keySet()){
				ids.addAll(idsByCreatedTime.get(createdTime));
			}
			return ids;
		}		
	}
	
	public class TableDefinition{
		public String name;
		public String range;
		
		public TableDefinition(String name, String range) {
			super();
			this.name = name;
			this.range = range;
		}
	}
	
	// Filled from one sheet-properties row. Row and column counts stay as the strings the response
	// gave, and tableName, range and userDefined are set per pass by applyTableDefinitions.
	public class SheetInfo{
		public SheetInfo(){
			
		}
		
		public SheetInfo(String name){
			tableName = name;
		}
		
		public String spreadsheetId;
		
		public String sheetId;
		
		public String culture;
		
		public String spreadsheetTitle;
		
		public String sheetTitle;
		
		public String rowCount;
		
		public String columnCount;
		
		public String range;
		
		public String tableName;

		public boolean userDefined;
	}
}

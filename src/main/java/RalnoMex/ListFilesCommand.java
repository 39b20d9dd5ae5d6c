/*
 * Lists Drive files. buildRequest assembles the files URL from the query, field, paging and
 * ordering parameters, addParameters adds the drive-scope query parameters, and execute sends the
 * request with a result request that maps JSON paths to columns. execute reads connection and url
 * after super.initialize, so both must be ready by then.
 */
package RalnoMex;

import java.util.ArrayList;
import java.util.Hashtable;

public class ListFilesCommand extends BaseCommand implements Handler, ResponseListener {

	@Override
	public void execute(RequestContext callback) throws ApiException {
		super.initialize(callback);
		HttpRequest httpRequest = SheetsUtils.buildRequest(this.connection, this.url);

		ResultRequest command = buildElementMap(callback);
		new RequestDispatcher(httpRequest, command).send();
	}

	@Override
	public void buildRequest(RequestContext callback) throws ApiException {
		// Page size is the Limit when it lies between 1 and 999, otherwise 1000; e.g. Limit 50
		// gives 50, while Limit 0, a missing Limit (-1) or 5000 give 1000.
		int limit = StringUtils.toInt(callback.getParameter("Limit"), -1);
		String q = callback.getParameter("Query");
		String fields = buildFields(callback);
		String pageToken = callback.getParameter("NextPageToken");
		String pageSize = StringUtils.intToString((0 < limit && limit < 1000) ? limit : 1000);
		String orderBy = callback.getParameter("OrderBy");

		// The base query is set before the user Query; the builder decides how the two are
		// combined.
		this.url = new DriveUrlBuilder.Builder(StatementType.SELECT, "Files").setQuery(this.baseQuery).setQuery(q)
				.setFields(fields).setPageToken(pageToken).setPageSize(pageSize).setOrderBy(orderBy).build()
				.buildUrl();
	}

	private ResultRequest buildElementMap(RequestContext callback) throws ApiException {
		ArrayList<String> paths = new ArrayList<String>();
		// Result rows are read from the files array; the element map below names columns for
		// nested fields.
		paths.add("/json/files");

		Hashtable<String, String> elementMap = new Hashtable<String, String>();
		// A lookup by id returns a single file object at the root, so its fields sit under /json
		// rather than /json/files.
		String prefix = this.byId ? "/json" : "/json/files";
		elementMap.put(prefix + "/owners/displayName", "OwnerName");
		elementMap.put(prefix + "/owners/emailAddress", "OwnerEmail");
		elementMap.put(prefix + "/viewedByMe", "Viewed");
		// Only the first parent id is mapped to ParentIds.
		elementMap.put(prefix + "/parents[0]", "ParentIds");
		// The map reaches the result handling as the context attribute elementMap, not as an
		// argument.
		callback.setAttribute("elementMap", elementMap);

		return SheetsUtils.buildResultRequest(callback, paths, this, this.byId);
	}

	@Override
	public void addParameters(RequestContext callback) throws ApiException {
		// supportsAllDrives is sent on every request, as lowercase true or false.
		addParameter("supportsAllDrives", StringUtils.booleanToString(this.allDrives).toLowerCase());
		if (this.byId)
			addParameter("id", callback.getParameter("id"));
		// With all drives enabled, a DriveId narrows corpora to that drive; without one, corpora
		// is allDrives.
		if (this.allDrives) {
			addParameter("includeItemsFromAllDrives", "true");
			if (!StringUtils.isNullOrEmpty(callback.getParameter("DriveId"))) {
				addParameter("corpora", "drive");
				addParameter("driveId", callback.getParameter("DriveId"));
			} else
				addParameter("corpora", "allDrives");
		} else
			addParameter("includeItemsFromAllDrives", "false");

		// DomainSharedFilesOnly adds corpora=domain after any corpora value added above.
		boolean domainOnly = StringUtils.toBoolean(callback.getParameter("DomainSharedFilesOnly"), false);
		if (domainOnly)
			addParameter("corpora", "domain");
	}

	/**
	 * Uses the default field list unless columnFilters names specific columns; a list request
	 * wraps them as nextPageToken, files(cols) so the next-page token is still returned, while a
	 * by-id request uses them as given. E.g. columnFilters name,id gives nextPageToken,
	 * files(name,id).
	 */
	private String buildFields(RequestContext callback) throws ApiException {
		String fields = getFields("Files", this.byId);
		String cols = callback.getParameter("columnFilters");
		if (!StringUtils.isNullOrEmpty(cols) && !StringUtils.equalsIgnoreCase(cols, "*"))
			fields = !this.byId ? "nextPageToken, files(" + cols + ")" : cols;
		return fields;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void complete(RequestContext callback) throws ApiException {
		callback.finish();
	}
}

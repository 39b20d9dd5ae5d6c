/*
 * Builds request URLs for a file-storage REST API from a statement type and a resource name. The
 * nested Builder collects the query settings, and the private constructor merges them into one
 * parameter list. buildUrl picks candidate path templates for the resource and passes them with
 * the parameters to RangeFactory.buildQuery. It then appends a second buildQuery result made from
 * the parameters alone. SP statements look up named operations, while other statement types look
 * up table-like resources.
 */
package RalnoMex;

import java.util.ArrayList;

public class DriveUrlBuilder
{
	private final StatementType operation;
	private final String resource;
	private final ArrayList<QueryParam> params = new ArrayList<QueryParam>();

	private DriveUrlBuilder(Builder builder) throws ApiException
	{
		operation = builder.operation;
		resource = builder.resource;
		// Caller parameters come first, so the fixed ones added below always follow them in order.
		if (builder.params != null && builder.params.size() > 0)
			params.addAll(builder.params);
		// The search filter q is sent only for SELECT; for other statements it is dropped
		// silently.
		if (!StringUtils.isNullOrEmpty(builder.query) && operation == StatementType.SELECT)
			params.add(new QueryParam("q", builder.query));
		if (!StringUtils.isNullOrEmpty(builder.fields))
			params.add(new QueryParam("fields", builder.fields));
		if (!StringUtils.isNullOrEmpty(builder.pageToken))
			params.add(new QueryParam("pageToken", builder.pageToken));
		// pageSize is a string and is added only when StringUtils.compareValues reports that it
		// differs from 0.
		if (StringUtils.compareValues(builder.pageSize, 0) != 0)
			params.add(new QueryParam("pageSize", builder.pageSize));
		if (!StringUtils.isNullOrEmpty(builder.orderBy))
			params.add(new QueryParam("orderBy", builder.orderBy));
	}

	/**
	 * Returns path templates for table-like resources. SELECT yields several candidates: the
	 * single-item path and, for child resources, the parent paths. INSERT yields the collection
	 * path, and every other statement yields the single-item path. Revisions has no INSERT case,
	 * so INSERT falls through to its single-item path. Unknown resources get an empty array.
	 */
	private String[] pathsFor(StatementType operation, String resource)
	{
		if (StringUtils.matchesText(resource, "Drives"))
		{
			if (operation == StatementType.SELECT)
				return new String[] { "drives", "drives/{id}" };
			if (operation == StatementType.INSERT)
				return new String[] { "drives" };
			return new String[] { "drives/{id}" };
		}

		// Checked after Drives and before the named child resources, so any resource SheetsUtils
		// treats as a container maps to the files paths.
		if (SheetsUtils.isContainerType(resource))
		{
			if (operation == StatementType.SELECT)
				return new String[] { "files", "files/{id}" };
			if (operation == StatementType.INSERT)
				return new String[] { "files" };
			return new String[] { "files/{id}" };
		}

		if (StringUtils.matchesText(resource, "Permissions"))
		{
			if (operation == StatementType.SELECT)
				return new String[] { "files", "files/{resourceId}/permissions", "files/{resourceId}/permissions/{id}" };
			if (operation == StatementType.INSERT)
				return new String[] { "files/{resourceId}/permissions" };
			return new String[] { "files/{resourceId}/permissions/{id}" };
		}

		if (StringUtils.matchesText(resource, "Comments"))
		{
			if (operation == StatementType.SELECT)
				return new String[] { "files/{fileId}/comments", "files/{fileId}/comments/{id}" };
			if (operation == StatementType.INSERT)
				return new String[] { "files/{fileId}/comments" };
			return new String[] { "files/{fileId}/comments/{id}" };
		}

		if (StringUtils.matchesText(resource, "Replies"))
		{
			if (operation == StatementType.SELECT)
				return new String[] { "files/{fileId}/comments", "files/{fileId}/comments/{commentId}/replies", "files/{fileId}/comments/{commentId}/replies/{id}" };
			if (operation == StatementType.INSERT)
				return new String[] { "files/{fileId}/comments/{commentId}/replies" };
			return new String[] { "files/{fileId}/comments/{commentId}/replies/{id}" };
		}

		if (StringUtils.matchesText(resource, "Revisions"))
		{
			if (operation == StatementType.SELECT)
				return new String[] { "files/{fileId}/revisions", "files/{fileId}/revisions/{id}" };
			return new String[] { "files/{fileId}/revisions/{id}" };
		}

		return new String[0];
	}

	/**
	 * Maps stored-procedure names to fixed path templates. Creation and destructive operations are
	 * classified by SheetsUtils, and names that match nothing get an empty array.
	 */
	private String[] specialPathsFor(String resource)
	{
		if (SheetsUtils.isCreationOperation(resource))
			return new String[] { "files" };
		if (SheetsUtils.isDestructiveOperation(resource))
			return new String[] { "files/{id}" };
		if (StringUtils.matchesText(resource, "UploadFile"))
			return new String[] { "files", "files/{id}" };
		if (StringUtils.containsValue(new String[] { "DownloadFile", "DownloadAttachments" }, resource, true))
			return new String[] { "files/{fileId}/download" };
		if (StringUtils.matchesText(resource, "CopyResource"))
			return new String[] { "files/{id}/copy" };
		if (StringUtils.matchesText(resource, "SetDriveVisibility"))
			return new String[] { "drives/{driveId}" };
		if (StringUtils.matchesText(resource, "EmptyTrash"))
			return new String[] { "files/trash" };
		if (StringUtils.matchesText(resource, "SubscribeToFileChanges"))
			return new String[] { "files/{fileId}/watch" };
		if (StringUtils.matchesText(resource, "SubscribeToUserChanges"))
			return new String[] { "changes/watch" };
		if (StringUtils.matchesText(resource, "StopWatchingResources"))
			return new String[] { "channels/stop" };
		if (StringUtils.matchesText(resource, "GetDocumentContent"))
			return new String[] { "documents/{id}" };
		if (StringUtils.matchesText(resource, "GetInfo"))
			return new String[] { "about" };
		return new String[0];
	}

	/**
	 * Builds the URL in two parts, the path resolved from templates and params and then a query
	 * string from params; both buildQuery calls receive the same list.
	 */
	public String buildUrl(String baseUrl) throws ApiException
	{
		String[] optionalParams;
		if (operation == StatementType.SP)
			optionalParams = specialPathsFor(resource);
		else
			optionalParams = pathsFor(operation, resource);
		// A null or empty base falls back to a built-in API root that ends in a slash, so the
		// relative templates append directly.
		if (StringUtils.isNullOrEmpty(baseUrl))
			baseUrl = "https://www.googleapis.com/drive/v3/";
		String url = baseUrl + RangeFactory.buildQuery(params, optionalParams, true);
		String fixedUrl = RangeFactory.buildQuery(params, true);
		return url + fixedUrl;
	}

	public String buildUrl() throws ApiException
	{
		return buildUrl(null);
	}

	/**
	 * Mutable collector of request settings with public fields and chaining setters. Each build
	 * call creates a new DriveUrlBuilder with its own copy of the parameter list, taken from the
	 * values current at that moment.
	 */
	public static class Builder
	{
		public StatementType operation;
		public String resource;
		public ArrayList<QueryParam> params = new ArrayList<QueryParam>();
		public String query;
		public String fields;
		public String pageToken;
		public String pageSize;
		public String orderBy;

		public Builder(StatementType operation, String resource)
		{
			this.operation = operation;
			this.resource = resource;
		}

		public Builder addParams(ArrayList<QueryParam> params)
		{
			// Appends rather than replaces, so repeated calls accumulate; passing null makes
			// addAll throw a NullPointerException.
			this.params.addAll(params);
			return this;
		}

		public Builder setQuery(String query)
		{
			this.query = query;
			return this;
		}

		public Builder setFields(String fields)
		{
			this.fields = fields;
			return this;
		}

		public Builder setPageToken(String pageToken)
		{
			this.pageToken = pageToken;
			return this;
		}

		public Builder setPageSize(String pageSize)
		{
			this.pageSize = pageSize;
			return this;
		}

		public Builder setOrderBy(String orderBy)
		{
			this.orderBy = orderBy;
			return this;
		}

		public DriveUrlBuilder build() throws ApiException
		{
			return new DriveUrlBuilder(this);
		}
	}
}

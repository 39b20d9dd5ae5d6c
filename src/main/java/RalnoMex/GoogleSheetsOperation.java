/*
 * Runs one named Google Sheets or Drive operation. execute reads the Operation setting and records
 * it on the connection. It then picks a Handler command by case-insensitive name, adjusts settings
 * for some operations, calls finish and runs the command with this object as the response handler.
 * onResponse keeps the NextPageToken from each response, and execute keeps re-running the same
 * command with that token until a response carries none. A non-empty name that matches no branch
 * throws.
 */
package RalnoMex;

public class GoogleSheetsOperation extends SheetsDataSource implements Handler, Sheet
{
    private String nextPageToken;
    public String operation;

    @Override
    public void execute(RequestContext context) throws ApiException
    {
        initialize(context);
        Handler op = null;
        operation = StringUtils.orDefault(settings.getValue("Operation"), "");
        ConnectionConfig connection = (ConnectionConfig)context.getAttribute("connection");
        // Stores the operation under the option name given by the constraintType request
        // parameter.
        connection.setOption(context.getParameter("constraintType"), operation);
        if(operation.equalsIgnoreCase("googleSheetAddSheet")){
            op = new AddSheetCommand();
        }
        else if(operation.equalsIgnoreCase("googleSheetDeleteSheet")){
            op = new DeleteSheetCommand();
        }
        else if(operation.equalsIgnoreCase("googleSheetUpdateSheet")){
            op = new UpdateSheetPropertiesCommand();
        }
        else if(operation.equalsIgnoreCase("googleSheetFormatRange")){
            op = new CellFormatRequest();
        }
        else if(operation.equalsIgnoreCase("googleSheetCopySheet")){
            op = new CopySheetCommand();
        }
        else if(operation.equalsIgnoreCase("googleSheetAddDataSource")){
            op = new AddDataSourceCommand();
        }
        else if(operation.equalsIgnoreCase("googleSheetAddDataSourceTable")){
            op = new SpreadsheetBatchUpdateCommand();
        }
        else if(operation.equalsIgnoreCase("googleauthGetOAuthAccessToken")){
            op = new OAuthAccessTokenCommand();
        }
        else if(operation.equalsIgnoreCase("googleauthGetOAuthAuthorizationURL")){
            op = new OAuthAuthorizationUrlCommand();
        }
        else if(operation.equalsIgnoreCase("CreateSpreadsheet")){
            op = new SpreadsheetIdLookup();
        }
        else if(operation.equalsIgnoreCase("DeleteResource")){
            // This command reads the Id setting, so the spreadsheet id is copied into it first.
            settings.setValue("Id", settings.getValue("spreadsheetid"));
            op = new DeleteResourceCommand();
        }
        else if(operation.equalsIgnoreCase("DownloadFile")){
            // Only when a LocalFile is set is the connection's diskio option set, to
            // DownloadDocument here and UploadDocument for uploads.
            if (!StringUtils.isEmpty(settings.getValue("LocalFile")))
            {
                setDiskOperation(connection, "DownloadDocument");
            }
            op = new FileDownloader();
        }
        else if(operation.equalsIgnoreCase("UploadFile")){
            if (!StringUtils.isEmpty(settings.getValue("LocalFile")))
            {
                setDiskOperation(connection, "UploadDocument");
            }
            op = new UploadFile(operation, true);
        }
        else if(operation.equalsIgnoreCase("ListSpreadsheets")){
            // Trashed files are left out unless ShowTrashedFiles is true; both filters keep only
            // spreadsheet MIME types.
            String filter = StringUtils.toBoolean(settings.getValue("ShowTrashedFiles"), false) ?
                "mimeType='application/vnd.google-apps.spreadsheet'" :
                "trashed=false and mimeType='application/vnd.google-apps.spreadsheet'";
            //Add the filter on the name column, if any
            if(null != filterCache.getFilters().get("name"))
            {
                String filters = filterCache.getFilters().get("name").getFilterText();
                if(!StringUtils.isEmpty(filters))
                    filter = ColumnUtil.combine(filter, filters);
            }

            settings.setValue("query", filter);
            settings.setValue("columnFilters", buildColumnFilters());
            op = new ListFilesCommand();
        }
        else if(operation.equalsIgnoreCase("ListFolders")){
            String query = RangeFactory.findValue(this.query.getSource().getOptions(), "Query");
            DriveListRequest filtering = new DriveListRequest(this.query.getSelect(), schema, connection);
            filtering.setMimeCategory(this.query.getCriteria());
            filtering.setMimeCategory("Folders");
            filtering.build();
            settings.setValue("columnFilters", buildColumnFilters());
            String filterText = StringUtils.toBoolean(settings.getValue("ShowTrashedFiles"), false) ?
                filtering.getFilterText() :
                "(trashed=false) and " + filtering.getFilterText();
            if(!StringUtils.isEmpty(filtering.getDriveId()))
                settings.setValue("DriveId", filtering.getDriveId());
            if(filtering.hasIdFilter())
                settings.setValue("Id", filtering.getParentId());
            // A Query source option, if present, replaces the filter built from the criteria.
            settings.setValue("query", StringUtils.isEmpty(query) ? filterText : query);
            op = new ListFilesCommand();
        }
        else if(!operation.equals("")){
            throw ErrorFactory.sqlError("The operation [{0}] has not been mapped.", operation);
        }

        // finish runs once on the settings before the first request.
        finish(settings);
        context.execute(op, settings, this);

        //Keep requesting while the response reports a further page
        while(null != nextPageToken)
        {
            // The token is cleared before each request, so the loop ends unless onResponse finds
            // another token.
            settings.setValue("NextPageToken", nextPageToken);
            nextPageToken = null;
            context.execute(op, settings, this);
        }
    }

    public String buildColumnFilters() throws ApiException
    {
        StringBuilder str = new StringBuilder();
        ColumnList cols = this.query.getSelect().getColumns();

        // A select of only the row id gives "*" instead of a field list.
        if(cols.size() == 1 && cols.get(0) instanceof RowIdReference)
            return "*";

        // Builds a comma-separated field list. Example: columns Title and Owner, where Title has
        // fieldname "name", give "name,Owner".
        for(int i = 0; i < cols.size(); i++)
        {
            SelectColumn ref = (SelectColumn)cols.get(i);
            ColumnDefinition def = schema.get(ref.getColumnName());

            //Skip columns marked with excludefilter
            if(StringUtils.toBoolean(def.getProperty("other:excludefilter"), false)) continue;

            if(str.length() > 0)
                str.append(",");

            //Prefer the field name, then the internal name, then the column name
            str.append(StringUtils.orDefault(def.getProperty("other:fieldname"), StringUtils.orDefault(def.getProperty("other:internalname"), def.getName())));
        }
        return str.toString();
    }

    private static void setDiskOperation(ConnectionConfig origCon, String opName) throws ApiException
    {
        origCon.setOption("diskio", opName);
    }

    //------Handler Methods------

    /**
     * Handle the response and parse the common and operation-specific response data.
     * @param response The response to handle
     * @throws ApiException
     */
    @Override
    public void onResponse(ResponseBuilder response) throws ApiException
    {
        // The subclass hook runs before the token is read and the response is pushed.
        prepareResponse(response);

        // Read on every response; null ends the paging loop in execute.
        nextPageToken = response.getValue("NextPageToken");

        context.push(response);
    }

    /**
     * Empty hooks for subclasses: prepareResponse sees each response first, and finish sees the
     * settings before the first request.
     */
    protected void prepareResponse(ResponseBuilder response) throws ApiException
    {
    }

    protected void finish(ResponseBuilder response) throws ApiException
    {

    }

    @Override
    public String getName()
    {
        return "";
    }
}

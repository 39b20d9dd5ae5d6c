package RalnoMex;

public class GoogleSheetsOperation extends SheetsDataSource implements Handler, Sheet
{
    private String nextPageToken;
    public String operation;

    @Override
    public void execute(RequestContext context) throws ServiceException
    {
        prepare(context);
        Handler op = null;
        operation = StringUtils.valueOrDefault(parameters.getValue("Operation"), "");
        ConnectionConfig connection = (ConnectionConfig)context.getAttribute("connection");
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
            String spreadsheetID = parameters.getValue("spreadsheetid");
            parameters.setValue("Id", spreadsheetID);
            op = new DeleteResourceCommand();
        }
        else if(operation.equalsIgnoreCase("DownloadFile")){
            if (!StringUtils.isEmpty(parameters.getValue("LocalFile")))
            {
                setDiskOperation(connection, "DownloadDocument");
            }
            op = new FileDownloader();
        }
        else if(operation.equalsIgnoreCase("UploadFile")){
            if (!StringUtils.isEmpty(parameters.getValue("LocalFile")))
            {
                setDiskOperation(connection, "UploadDocument");
            }
            op = new UploadFile(operation, true);
        }
        else if(operation.equalsIgnoreCase("ListSpreadsheets")){
            String filter = StringUtils.toBoolean(parameters.getValue("ShowTrashedFiles"), false) ?
                "mimeType='application/vnd.google-apps.spreadsheet'" :
                "trashed=falseandmimeType='application/vnd.google-apps.spreadsheet'";
            //Add the filter on the name column, if any
            if(null != filterState.getFilters().get("name"))
            {
                String filters = ((ColumnInfo)filterState.getFilters().get("name")).getFilterText();
                if(!StringUtils.isEmpty(filters))
                    filter = ColumnUtil.combine(filter, filters);
            }

            parameters.setValue("query", filter);
            parameters.setValue("columnFilters", buildColumnFilters());
            op = new ListFilesCommand();
        }
        else if(operation.equalsIgnoreCase("ListFolders")){
            String query = RangeFactory.findValue((OptionSet)statement.getSource().getOptions(), "Query");
            DriveListRequest filtering = new DriveListRequest(statement.getSelect(), tableDefinition, options);
            filtering.setMimeCategory(statement.getCriteria());
            filtering.setMimeCategory("Folders");
            filtering.build();
            parameters.setValue("columnFilters", buildColumnFilters());
            String filterText = StringUtils.toBoolean(parameters.getValue("ShowTrashedFiles"), false) ?
                filtering.getFilterText() :
                "(trashed=false) and " + filtering.getFilterText();
            if(!StringUtils.isEmpty(filtering.getDriveId()))
                parameters.setValue("DriveId", filtering.getDriveId());
            if(filtering.hasIdFilter())
                parameters.setValue("Id", filtering.getParentId());
            parameters.setValue("query", StringUtils.isEmpty(query) ? filterText : query);
            op = new ListFilesCommand();
        }
        else if(!operation.equals("")){
            throw OperationErrors.sqlError("The operation [{0}] has not been mapped.", operation);
        }

        finish(parameters);
        dispatcher.dispatch(op, parameters, this);

        //Keep requesting while the response reports a further page
        while(null != nextPageToken)
        {
            parameters.setValue("NextPageToken", nextPageToken);
            dispatcher.dispatch(op, parameters, this);
        }
    }

    public String buildColumnFilters() throws ServiceException
    {
        StringBuilder str = new StringBuilder();
        ColumnList cols = statement.getSelect().getColumns();

        if(cols.size() == 1 && cols.get(0) instanceof RowIdReference)
            return "*";

        for(int i = 0; i < cols.size(); i++)
        {
            SelectColumn ref = (SelectColumn)cols.get(i);
            ColumnDefinition def = tableDefinition.getColumn(ref.getColumnName());

            //Skip columns marked with excludefilter
            if(StringUtils.toBoolean(def.getProperty("other:excludefilter"), false)) continue;

            if(i > 0)
                str.append(",");

            //Prefer the field name, then the internal name, then the column name
            str.append(StringUtils.valueOrDefault(def.getProperty("other:fieldname"), StringUtils.valueOrDefault(def.getProperty("other:internalname"), def.getName())));
        }
        return str.toString();
    }

    private static void setDiskOperation(ConnectionConfig origCon, String opName) throws ServiceException
    {
        origCon.setOption("diskio", opName);
    }

    //------Handler Methods------

    /**
     * Handle the response and parse the common and operation-specific response data.
     * @param response The response to handle
     * @throws ServiceException
     */
    @Override
    public void handleResponse(ResponseBuilder response) throws ServiceException
    {
        prepareResponse(response);

        nextPageToken = response.getValue("NextPageToken");

        dispatcher.complete();
    }

    protected void prepareResponse(ResponseBuilder response) throws ServiceException
    {
    }

    protected void finish(ResponseBuilder response) throws ServiceException
    {

    }

    @Override
    public String getOperationName()
    {
        return "";
    }
}

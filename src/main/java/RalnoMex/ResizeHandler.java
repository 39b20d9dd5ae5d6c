/*
 * Resizes one sheet's grid by posting a Google Sheets batchUpdate with a single
 * updateSheetProperties request. enqueueResize copies a builder's parameters, adds the spreadsheet
 * id, sheet id and both counts under the names execute reads, and queues this handler through the
 * context. execute then builds the JSON body and queues an HTTP POST the same way.
 */
package RalnoMex;

public class ResizeHandler implements Handler
{
 
  @Override
  public void execute(RequestContext context)
      throws ApiException
  {
    ConnectionConfig connection = (ConnectionConfig)context.getObject("connection");
    String majorDimension = SheetsUtil.getMajorDimension(connection);
    String spreadsheetId = context.getParameter("SpreadSheetId");
    String sheetId = context.getParameter("SheetId");
    String columnCount = context.getParameter("ColumnCount");
    String rowCount = context.getParameter("RowCount");
    JsonBody body = new JsonBody();
    
    body.put("/json/requests[0]/updateSheetProperties/properties/sheetId", sheetId);
    // The fields mask limits the update to the two grid counts, so other sheet properties are left
    // as they are.
    body.put("/json/requests[0]/updateSheetProperties/fields", "gridProperties.columnCount,gridProperties.rowCount", ValueType.STRING);
    // For horizontal connections (major dimension COLUMNS) the counts are swapped to follow the
    // data orientation. For example, ColumnCount 5 and RowCount 100 become 100 grid columns and 5
    // grid rows.
    if(StringUtils.equalsIgnoreCase(majorDimension, "ROWS"))
    {
      body.put("/json/requests[0]/updateSheetProperties/properties/gridProperties/columnCount", columnCount);
      body.put("/json/requests[0]/updateSheetProperties/properties/gridProperties/rowCount", rowCount);
    }
    else
    {
      body.put("/json/requests[0]/updateSheetProperties/properties/gridProperties/columnCount", rowCount);
      body.put("/json/requests[0]/updateSheetProperties/properties/gridProperties/rowCount", columnCount);
    }

    ResponseBuilder item = context.createBuilder();
    StringUtils.copyParams(context.getInput(), item, false);
    
    // Uses the same Sheets error and rate-limit settings as SheetsUtil.buildRequest.
    StringUtils.configureErrors(item, 
        SheetsDataSource.errorMessagePaths, SheetsDataSource.errorCodePaths,
        SheetsDataSource.errorCodePath, SheetsDataSource.rateLimitCodes,
        "EQUALS", null, null, "json");
    
    item.put("url", "https://sheets.googleapis.com/v4/spreadsheets/" + spreadsheetId + ":batchUpdate"); 
    item.put("postdata", body.toString());
    item.put("requesttype", "post");
    context.fetchAll(new HttpRequest(), item);
  }
  
  /**
   * Parameters not set here are inherited from builder, so the queued execute sees its connection
   * and other settings.
   */
  public static void enqueueResize(RequestContext context, ResponseBuilder builder, String spreadsheetId, String sheetId, String columnCount, String rowCount) throws ApiException
  {
    ResponseBuilder rb = context.createBuilder();
    StringUtils.copyParams(builder, rb, false);
    rb.put("SpreadSheetId", spreadsheetId);
    rb.put("SheetId", sheetId);
    rb.put("ColumnCount", columnCount);
    rb.put("RowCount", rowCount);
    
    context.fetchAll(new ResizeHandler(), rb);
  }

  @Override
  public String getName()
  {
    return null;
  }
}

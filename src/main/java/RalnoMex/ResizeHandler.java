package RalnoMex;

public class ResizeHandler implements Handler
{
 
  @Override
  public void execute(RequestContext requestcontext)
      throws ApiException
  {
    ConnectionConfig connectionconfig = (ConnectionConfig)requestcontext.getObject("connection");
    String particularDimension = SheetsUtil.getMajorDimension(connectionconfig);
    String as = requestcontext.getParameter("SpreadSheetId");
    String s = requestcontext.getParameter("SheetId");
    String s1 = requestcontext.getParameter("ColumnCount");
    String s2 = requestcontext.getParameter("RowCount");
    JsonBody jsonvalue = new JsonBody();
    
    jsonvalue.put("/json/requests[0]/updateSheetProperties/properties/sheetId", s);
    jsonvalue.put("/json/requests[0]/updateSheetProperties/fields", "gridProperties.columnCount,gridProperties.rowCount", ValueType.STRING);
    if(StringUtils.equalsIgnoreCase(particularDimension, "ROWS"))
    {
      jsonvalue.put("/json/requests[0]/updateSheetProperties/properties/gridProperties/columnCount", s1);
      jsonvalue.put("/json/requests[0]/updateSheetProperties/properties/gridProperties/rowCount", s2);
    }
    else
    {
      jsonvalue.put("/json/requests[0]/updateSheetProperties/properties/gridProperties/columnCount", s2);
      jsonvalue.put("/json/requests[0]/updateSheetProperties/properties/gridProperties/rowCount", s1);
    }

    ResponseBuilder responsebuilder = requestcontext.createBuilder();
    StringUtils.copyParams(requestcontext.getInput(), responsebuilder, false);
    
    StringUtils.configureErrors(responsebuilder, 
        SheetsDataSource.errorMessagePaths, SheetsDataSource.errorCodePaths,
        SheetsDataSource.errorCodePath, SheetsDataSource.rateLimitCodes,
        "EQUALS", null, null, "json");
    
    responsebuilder.put("url", "https://sheets.googleapis.com/v4/spreadsheets/" + as + ":batchUpdate"); 
    responsebuilder.put("postdata", jsonvalue.toString());
    responsebuilder.put("requesttype", "post");
    requestcontext.fetchAll(new HttpRequest(), responsebuilder);
  }
  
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

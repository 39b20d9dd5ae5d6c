package RalnoMex;

public class ResizeHandler implements Handler
{
 
  @Override
  public void handle(RequestContext requestcontext)
      throws ServiceException
  {
    ConnectionConfig connectionconfig = (ConnectionConfig)requestcontext.getObject("connection");
    String particularDimension = SheetsUtil.getMajorDimension(connectionconfig);
    String as = requestcontext.getString("SpreadSheetId");
    String s = requestcontext.getString("SheetId");
    String s1 = requestcontext.getString("ColumnCount");
    String s2 = requestcontext.getString("RowCount");
    JsonBody jsonvalue = new JsonBody();
    
    jsonvalue.set("/json/requests[0]/updateSheetProperties/properties/sheetId", s);
    jsonvalue.setWithType("/json/requests[0]/updateSheetProperties/fields", "gridProperties.columnCount,gridProperties.rowCount", ValueType.STRING);
    if(StringUtils.equalsIgnoreCase(particularDimension, "ROWS"))
    {
      jsonvalue.set("/json/requests[0]/updateSheetProperties/properties/gridProperties/columnCount", s1);
      jsonvalue.set("/json/requests[0]/updateSheetProperties/properties/gridProperties/rowCount", s2);
    }
    else
    {
      jsonvalue.set("/json/requests[0]/updateSheetProperties/properties/gridProperties/columnCount", s2);
      jsonvalue.set("/json/requests[0]/updateSheetProperties/properties/gridProperties/rowCount", s1);
    }

    ResponseBuilder responsebuilder = requestcontext.createBuilder();
    StringUtils.copyParams(requestcontext.getParameters(), responsebuilder, false);
    
    StringUtils.applyFilter(responsebuilder, 
        SheetsDataSource.FIELD_NAME, SheetsDataSource.FIELD_VALUE,
        SheetsDataSource.FIELD_TYPE, SheetsDataSource.FIELD_KIND,
        "EQUALS", null, null, "json");
    
    responsebuilder.put("url", "https://sheets.googleapis.com/v4/spreadsheets/" + as + ":batchUpdate"); 
    responsebuilder.put("postdata", jsonvalue.toString());
    responsebuilder.put("requesttype", "post");
    requestcontext.dispatch(new HttpRequestHandler(), responsebuilder);
  }
  
  public static void enqueueResize(RequestContext context, ResponseBuilder builder, String spreadsheetId, String sheetId, String columnCount, String rowCount) throws ServiceException
  {
    ResponseBuilder rb = context.createBuilder();
    StringUtils.copyParams(builder, rb, false);
    rb.put("SpreadSheetId", spreadsheetId);
    rb.put("SheetId", sheetId);
    rb.put("ColumnCount", columnCount);
    rb.put("RowCount", rowCount);
    
    context.execute(new ResizeHandler(), rb);
  }

  @Override
  public String getName()
  {
    return null;
  }
}

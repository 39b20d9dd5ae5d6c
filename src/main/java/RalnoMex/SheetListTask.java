package RalnoMex;

import java.util.HashMap;

public class SheetListTask extends SheetsDataSource implements Sheet, Handler
{
  private HashMap map = new HashMap();
  private boolean skipHidden;

  public SheetListTask()
  {
    super();
  }

  @Override
  public void execute(RequestContext context)
    throws ServiceException
  {
    initialize(context);
    String query;

    if(StringUtils.toBoolean(settings.get("ShowTrashedFiles"), false))
      query = "mimeType='application/vnd.google-apps.spreadsheet'";
    else
      query = "trashed=falseandmimeType='application/vnd.google-apps.spreadsheet'";
    settings.set("query", query);
    skipHidden = options.getBoolean("SkipHiddenSheets", false);

    for(ColumnDefinition col : table.getColumns())
    {
      RangeFactory.configure("other:xpath", settings, col, "");
      map.put(col.getName().toLowerCase(), col.getId());
    }

    settings.set("requesttype", "get");
    settings.set("repeatelementxpath", "/json/sheets/properties");
    settings.set("url", buildUrl("https://sheets.googleapis.com/v4/spreadsheets/" + ((KeyCondition)keyFilter.getConditions().get("spreadsheetid")).getValue(), "false", settings.get("APIKey")).toString());
    settings.set("shouldUpdateKeyIndexes", "true");
    transport.fetch(new HttpRequest(map), settings, this);
  }

  @Override
  public String getSourceName()
  {
    return null;
  }

  @Override
  public void writeHiddenFlag(ResponseBuilder dest)
    throws ServiceException
  {
    boolean hidden = StringUtils.parseBoolean(transport.getCurrentRow().get("hidden"), false);
    dest.put("hidden", StringUtils.booleanToString(hidden));
    if(!hidden || !skipHidden)
      transport.fetchNext();
  }
}

/*
 * Lists the sheets of one spreadsheet. execute sets up a GET to the Sheets API for the spreadsheet
 * id taken from the filters, with each sheet's properties as the repeat element. onResponse then
 * normalizes the hidden flag and drops hidden sheets when SkipHiddenSheets is on.
 */
package RalnoMex;

import java.util.HashMap;

public class SheetListTask extends SheetsDataSource implements Sheet, Handler
{
  /**
   * Lowercase column name to declared name, handed to the HTTP request.
   */
  private HashMap map = new HashMap();
  private boolean skipHidden;

  public SheetListTask()
  {
    super();
  }

  @Override
  public void execute(RequestContext context)
    throws ApiException
  {
    initialize(context);
    String query;

    // The query excludes trashed files unless ShowTrashedFiles is true.
    if(StringUtils.toBoolean(settings.get("ShowTrashedFiles"), false))
      query = "mimeType='application/vnd.google-apps.spreadsheet'";
    else
      query = "trashed=false and mimeType='application/vnd.google-apps.spreadsheet'";
    settings.set("query", query);
    skipHidden = connection.getBoolean("SkipHiddenSheets", false);

    for(ColumnDefinition col : schema.getColumns())
    {
      RangeFactory.configure("other:xpath", settings, col, "");
      map.put(col.getName().toLowerCase(), col.getName());
    }

    settings.set("requesttype", "get");
    settings.set("repeatelementxpath", "/json/sheets/properties");
    settings.set("url", createParams("https://sheets.googleapis.com/v4/spreadsheets/" + ((ColumnInfo)filterCache.getFilters().get("spreadsheetid")).getValue(), "false", settings.get("APIKey")).toString());
    settings.set("shouldUpdateKeyIndexes", "true");
    context.execute(new HttpRequest(map), settings, this);
  }

  @Override
  public String getName()
  {
    return null;
  }

  @Override
  public void onResponse(ResponseBuilder dest)
    throws ApiException
  {
    boolean hidden = StringUtils.parseBoolean(dest.get("hidden"), false);
    dest.put("hidden", StringUtils.booleanToString(hidden));
    // A row is dropped only when it is hidden and skipping is enabled.
    if(!hidden || !skipHidden)
      context.push(dest);
  }
}

/*
 * Static helpers that turn connection properties and table metadata into pieces of Google Sheets
 * and Drive requests: option constants, A1 range references, column bounds, Drive query strings
 * and authenticated HTTP requests. Most read one string property from a ConnectionConfig or
 * Dataset and fall back to a fixed default when it is blank or unrecognized. buildRequest ties
 * several together: it fills request parameters, attaches error settings, and adds a bearer token
 * unless an API key is configured.
 */
package RalnoMex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SheetsUtil
{
  public static boolean isHorizontal(ConnectionConfig connectionconfig)
  {
    return StringUtils.equalsIgnoreCase(connectionconfig.getProperty("Orientation"), "Horizontal");
  }

  public static String getSpreadsheetId(Dataset dataset)
      throws ApiException
  {
    // The Dataset getters throw when no dataset is given rather than returning null.
    if(dataset == null)
      throw RangeErrors.newException("TableInfo required to retrieve the spreadsheet id.");
    
    return dataset.getProperty("other:SpreadsheetID");
  }

  public static String getSheetId(Dataset dataset)
      throws ApiException
  {
    if(dataset == null)
      throw RangeErrors.newException("TableInfo required to retrieve the sheet id.");
    
    return dataset.getProperty("other:sheetID");
  }

  public static String buildRangeReference(Dataset dataset, CellRange cellrange)
      throws ApiException
  {
    // Quoting the sheet name lets names with spaces or punctuation parse. For example, sheet Sales
    // and range A1:C give 'Sales'!A1:C.
    return "'" + StringUtils.normalize(getSheetName(dataset)) + "'!" + StringUtils.normalize(cellrange.getA1Notation());
  }

  public static void addValueOptions(ConnectionConfig connectionconfig, RequestParams requestparams)
  {
    // Each option maps a property value to its API constant. The key parameter is added last, and
    // only when an API key is set.
    requestparams.put("valueInputOption", getValueInputOption(connectionconfig));
    requestparams.put("responseValueRenderOption", getValueRenderOption(connectionconfig));
    requestparams.put("responseDateTimeRenderOption", getDateTimeRenderOption(connectionconfig));
    requestparams.put("insertDataOption", getInsertDataOption(connectionconfig));
    addApiKeyParam(connectionconfig, requestparams);
    
    return;
  }

  public static void addApiKeyParam(ConnectionConfig connectionconfig, RequestParams requestparams)
  {
    addKeyParam(connectionconfig.getProperty("APIKey"), requestparams);
  }
  
  public static void addKeyParam(String s, RequestParams requestparams)
  {
    // A blank key adds no parameter, so the request then depends on the OAuth token that
    // buildRequest requires.
    if(!StringUtils.isBlank(s))
      requestparams.put("key", s);
    return;
  }

  public static HttpRequest buildRequest(RequestContext requestcontext, ConnectionConfig connectionconfig, String s) throws ApiException
  {
    ResponseBuilder responsebuilder = createRequestParams(requestcontext, connectionconfig);
    StringUtils.configureErrors(responsebuilder, SheetsDataSource.errorMessagePaths, SheetsDataSource.errorCodePaths,
                            SheetsDataSource.errorCodePath, SheetsDataSource.rateLimitCodes, "EQUALS", null, null, "json");
    HttpRequest apirequest = new HttpRequest(responsebuilder, connectionconfig);
    apirequest.setPath(s);
    // Without an API key the request must carry an OAuth token from the populated parameters. A
    // blank token raises an OAuth error instead of sending the request unauthenticated.
    if(StringUtils.isBlank(connectionconfig.getProperty("APIKey")))
    {
      String s1 = responsebuilder.get("token");
      if(StringUtils.isBlank(s1))
        throw RangeErrors.newOAuthException("OAUTH TOKEN MISSING");
      else
        apirequest.setAuthorization("Bearer " + s1);
    }
    apirequest.setContentType("application/json");
    return apirequest;
  }

  public static ResponseBuilder createRequestParams(RequestContext requestcontext, ConnectionConfig connectionconfig) throws ApiException
  {
    ResponseBuilder responsebuilder = requestcontext.createBuilder();
    (new SheetsConnectionProperties()).populate(requestcontext, connectionconfig, responsebuilder);
    return responsebuilder;
  }

  public static String getDateTimeRenderOption(ConnectionConfig connectionconfig)
  {
    String s = connectionconfig.getProperty("DateTimeRenderOption");
    // Only FormattedString, in any case, selects FORMATTED_STRING. Any other value, including
    // unset, gives SERIAL_NUMBER.
    return StringUtils.equalsIgnoreCase(s, "FormattedString") ? 
      "FORMATTED_STRING" : 
        "SERIAL_NUMBER";
  }

  public static String getValueInputOption(ConnectionConfig connectionconfig)
  {
    String s = connectionconfig.getProperty("ValueInputOption");
    // Only UserEntered, in any case, selects USER_ENTERED. Anything else gives RAW.
    return StringUtils.equalsIgnoreCase(s, "UserEntered") ? 
      "USER_ENTERED" : 
        "RAW";
  }

  public static String getValueRenderOption(ConnectionConfig connectionconfig)
  {
    String s = connectionconfig.getProperty("ValueRenderOption");
    // UnformattedValue and Formula are the only recognized values. Anything else, including blank,
    // gives FORMATTED_VALUE.
    return StringUtils.equalsIgnoreCase(s, "UnformattedValue") ? 
      "UNFORMATTED_VALUE" : 
        StringUtils.equalsIgnoreCase(s, "Formula") ? 
          "FORMULA" : 
            "FORMATTED_VALUE";
  }

  public static String getMajorDimension(ConnectionConfig connectionconfig)
  {
    // Only the Horizontal orientation reads by columns; any other value, including unset, reads by
    // rows.
    return isHorizontal(connectionconfig) ? "COLUMNS" : "ROWS";
  }

  public static String getInsertDataOption(ConnectionConfig connectionconfig)
  {
    String s = connectionconfig.getProperty("InsertDataOption");
    // Only Overwrite selects OVERWRITE. Otherwise new data is inserted as rows.
    return StringUtils.equalsIgnoreCase(s, "Overwrite") ? 
      "OVERWRITE" : 
        "INSERT_ROWS";
  }

  public static String getSheetName(Dataset dataset)
      throws ApiException
  {
    if(dataset == null)
      throw RangeErrors.newException("TableInfo required to retrieve the spreadsheet name.");
    
    return dataset.getProperty("other:SheetName");
  }

  public static SelectColumn findByName(ColumnList<SelectColumn> columnlist, String s)
  {
    // The first case-insensitive name match wins. Null is returned when none matches.
    for(Iterator iterator = columnlist.iterator(); iterator.hasNext();)
    {
      SelectColumn columndefinition2 = (SelectColumn)iterator.next();
      if(StringUtils.equalsIgnoreCase(columndefinition2.getName(), s))
        return columndefinition2;
    }

    return null;
  }

  public static String getRange(ConnectionConfig connectionconfig, String s)
      throws ApiException
  {
    // Reads the Range property from the configuration that ConfigReader returns for the given
    // name.
    return ConfigReader.read(connectionconfig, s, true).getProperty("other:Range");
  }

  public static CellRange getRangeOrDefault(Dataset dataset)
      throws ApiException
  {
    String s = dataset.getProperty("other:Range");
    // Without a Range property the range A1:ZZZ is used, with no row limit.
    return !StringUtils.isBlank(s) ? new CellRange(s) : new CellRange("A1:ZZZ");
  }

  public static int getColumnCount(Dataset dataset)
      throws ApiException
  {  return 
    StringUtils.parseIntOr(dataset.getProperty("other:columnCount"), -1);
  }

  public static int getRowCount(Dataset dataset)
      throws ApiException
  {  return 
      StringUtils.parseIntOr(dataset.getProperty("other:rowCount"), -1);
  }

  public static void resizeIfRequested(SheetResizer resizer, int columnCount, int rowCount, boolean resize) throws ApiException
  {
    // Does nothing unless resize is set.
    if(resize)
      resizer.resize(columnCount, rowCount);
  }

  public static CellRange computeBounds(ColumnSet columnset, CellRange cellrange)
      throws ApiException
  {
    // first starts at the largest int and last at -1, so the first visible column replaces both.
    // With no visible columns these sentinel values reach toColumnLetter unchanged.
    int first = 0x7fffffff;
    int last = -1;
    // The offset places relative ordinals inside the range. For a range starting at column C (3)
    // the offset is 2, so a column with ordinal 1 and no absoluteOrdinal maps to 3.
    int offset = cellrange.getStartColumn() - 1;
    for(ColumnDefinition columndefinition : columnset.getColumns())
    {
      if(!columndefinition.isHidden())
      {
        int ordinal = getOrdinalWithOffset(columndefinition, offset);
        if(ordinal < first)
          first = ordinal;
        if(ordinal > last)
          last = ordinal;
      }
    }
    // Spans the leftmost to the rightmost visible column, starting at row 1.
    return new CellRange(CellRange.toColumnLetter(first), 1, CellRange.toColumnLetter(last), 0);
  }

  public static int getOrdinal(ColumnDefinition columndefinition)
      throws ApiException
  {
    return getOrdinalWithOffset(columndefinition, 0);
  }

  public static int getOrdinalWithOffset(ColumnDefinition columndefinition, int i)
      throws ApiException
  {
      // The order of precedence is: absoluteOrdinal unchanged; otherwise ordinal plus i; otherwise
      // the column index plus i. For example, ordinal 4 with i = 2 gives 6, but absoluteOrdinal 9
      // gives 9 whatever i is.
      return StringUtils.parseIntOr(columndefinition.getProperty("other:absoluteOrdinal"), 
      StringUtils.parseIntOr(columndefinition.getProperty("other:ordinal"), columndefinition.getIndex()) + i);
  }

  public static boolean hasDriveFilters(ConnectionConfig connectionconfig)
  {
    // True when any of the three Drive scoping properties is set.
    return !StringUtils.isBlank(connectionconfig.getProperty("FolderId")) || !StringUtils.isBlank(connectionconfig.getProperty("FolderName")) || !StringUtils.isBlank(connectionconfig.getProperty("TeamDrive"));
  }

  public static ArrayList<String> getSpreadsheetIds(ConnectionConfig connectionconfig)
  {
    String s = connectionconfig.getProperty("spreadsheetid");
    // A blank property gives an empty list, while the name and team drive getters return null when
    // blank, so callers must handle both shapes.
    if(StringUtils.isBlank(s))
      return new ArrayList<>();
    else
      return StringUtils.toList(StringUtils.split(s, ","));
  }

  public static String[] getSpreadsheetNames(ConnectionConfig connectionconfig)
  {
    String s = connectionconfig.getProperty("spreadsheet");
    return StringUtils.isBlank(s) ? null : StringUtils.split(s, ",");
  }

  public static ArrayList<String> getFolderIds(ConnectionConfig connectionconfig)
  {
    String s = connectionconfig.getProperty("FolderId");
    if(StringUtils.isBlank(s))
      return new ArrayList<>();
    else
      return StringUtils.toList(StringUtils.split(s, ","));
  }

  public static String[] getFolderNames(ConnectionConfig connectionconfig)
  {
    String s = connectionconfig.getProperty("FolderName");
    return StringUtils.isBlank(s) ? null : StringUtils.split(s, ",");
  }

  public static String[] getTeamDriveIds(ConnectionConfig connectionconfig)
  {
    String s = connectionconfig.getProperty("TeamDrive");
    return StringUtils.isBlank(s) ? null : StringUtils.split(s, ",");
  }

  public static String getTrashedFilter(ConnectionConfig connectionconfig)
  {
    // When trashed files are hidden, every query starts with trashed=false AND. Otherwise it
    // starts with nothing.
    return shouldShowTrashed(connectionconfig) ? "" : "trashed=false AND ";
  }

  public static String buildFolderQuery(ConnectionConfig connectionconfig)
  {
    return (new StringBuilder()).append(getTrashedFilter(connectionconfig)).append("mimeType='").append("application/vnd.google-apps.folder").append("'").toString();
  }

  public static String buildSpreadsheetQuery(ConnectionConfig connectionconfig)
  {
    return (new StringBuilder()).append(getTrashedFilter(connectionconfig)).append("mimeType='").append("application/vnd.google-apps.spreadsheet").append("'").toString();
  }

  public static String buildNameQuery(String as[], ConnectionConfig connectionconfig, boolean flag)
  {
    StringBuilder stringbuilder;
    // flag selects folders; otherwise spreadsheets are matched.
    if(flag)
      stringbuilder = new StringBuilder(buildFolderQuery(connectionconfig));
    else
      stringbuilder = new StringBuilder(buildSpreadsheetQuery(connectionconfig));
    stringbuilder.append(" AND (");
    for(int i = 0; i < as.length; i++)
    {
      if(i > 0)
        stringbuilder.append(" OR ");
      // Backslashes are escaped before quotes so the escape backslashes just added are not
      // doubled, and O'Brien becomes name='O\'Brien'. Names Q1 and Q2 yield
      // mimeType='application/vnd.google-apps.spreadsheet' AND (name='Q1' OR name='Q2') after any
      // trashed filter.
      stringbuilder.append("name='").append(as[i].replace("\\", "\\\\").replace("'", "\\'")).append("'");
    }

    stringbuilder.append(")");
    return stringbuilder.toString();
  }

  // Removes each appended id from the given list; stops before the query would exceed the length limit.
  public static String buildBatchedNameQuery(ArrayList<String> arraylist, ConnectionConfig connectionconfig, String pattern)
  {
    StringBuilder stringbuilder = new StringBuilder(buildSpreadsheetQuery(connectionconfig));
    stringbuilder.append(" AND (");
    // The loop walks a copy because arraylist shrinks as ids are taken. Ids that did not fit stay
    // in it for a later call.
    ArrayList pending = (ArrayList)arraylist.clone();
    for(int i = 0; i < pending.size(); i++)
    {
      // The first id is always added. Each later id is added only if the query with it and the
      // closing parenthesis stays below 0x2000 (8192) normalized characters; otherwise the batch
      // closes at once.
      if(i > 0 && exceedsLength(stringbuilder + " OR " + StringUtils.quoteIdentifier(pattern, (String)pending.get(i)) + ")", 0x2000))
        return stringbuilder.append(")").toString();
      if(i > 0)
        stringbuilder.append(" OR ");
      String id = (String)pending.get(i);
      arraylist.remove(id);
      stringbuilder.append(StringUtils.quoteIdentifier(pattern, id));
    }

    return stringbuilder.append(")").toString();
  }

  public static boolean exceedsLength(String s, int i)
  {
    // True when the normalized length is at least i. With i = 8192, a string of 8192 characters
    // exceeds and one of 8191 does not.
    return StringUtils.normalize(s).length() > i - 1;
  }

  public static Vector<String> toVector(ArrayList<String> arraylist)
  {
    Vector vector = new Vector<>();
    vector.addAll(arraylist);
    return vector;
  }

  public static void validateSpreadsheetIds(ConnectionConfig connection, boolean hasSpreadsheetId, boolean hasSpreadsheetName)
      throws ApiException
  {
    // With API key authentication only listed spreadsheet ids are allowed: having no id, or having
    // any names, raises a data source error. Without a key nothing is checked.
    if(!StringUtils.isBlank(connection.getProperty("APIKey")))
    {
      if(!hasSpreadsheetId)
        throw ErrorFactory.dataSourceError("You must specify at least one Spreadsheet Id while using the APIKey authentication.");
      if(hasSpreadsheetName)
        throw ErrorFactory.dataSourceError("You can only specify Ids in SpreadsheetId connection property while using the APIKey authentication.");
    }
  }


  public static boolean shouldShowTrashed(ConnectionConfig connectionconfig)
  {
    return connectionconfig.getBoolean("ShowTrashedFiles", false);
  }

  public static boolean isHiddenSheet(ResponseBuilder responsebuilder, boolean flag) throws ApiException
  {
    // Reports hidden only when flag is set and the builder's hidden value reads as true. A missing
    // value counts as not hidden.
    return flag && StringUtils.toBoolean(responsebuilder.get("hidden"), false);
  }

  public static String quoteIfNeeded(String s, boolean flag)
  {
    return flag ? StringUtils.quote(s) : s;
  }

  public static boolean useIdAsTableName(ConnectionConfig connectionconfig)
      throws ApiException
  {
    return StringUtils.parseBoolean(connectionconfig.getProperty("UseIdAsTableName"), false);
  }

  public static ConnectionConfig rebuildConnection(ConnectionConfig connectionconfig, Hashtable<String, String> hashtable)
      throws ApiException
  {
    StringBuilder stringbuilder = new StringBuilder();
    // Starts from the connection's own property names and appends hashtable keys not already among
    // them, so overrides can add new properties.
    Vector<String> names = new Vector<String>(connectionconfig.getPropertyNames());
    for(String key : hashtable.keySet())
      if(!StringUtils.containsValue(StringUtils.toArray(names), key, true))
        names.add(key);

    for(Iterator iterator = names.iterator(); iterator.hasNext();)
    {
      String s = (String)iterator.next();
      // Each property is written as name='value'. An override found under the normalized key is
      // used first, then the existing value; for example, Range overridden to A1:B gives
      // Range='A1:B';.
      stringbuilder.append(s)
                   .append("=")
                   .append("'")
                   .append(StringUtils.orDefault(hashtable.get(StringUtils.normalizeKey(s)), connectionconfig.getProperty(s)))
                   .append("';");
    }

    try
    {
      // The rebuilt string is parsed into a new connection. Any failure is rethrown through
      // RangeErrors.wrapException.
      return ConnectionFactory.getInstance().create("", stringbuilder.toString());
    }
    catch(Exception exception)
    {
      throw RangeErrors.wrapException(exception);
    }
  }

  public static void resetMetadataCache(ConnectionConfig connectionconfig)
      throws ApiException
  {
    try
    {
      connectionconfig.resetCache();
    }
    catch(Exception exception)
    {
      // The cause's message is appended, so the reported error keeps the underlying reason.
      throw ErrorFactory.wrapWithMessage(exception, "An error occurred while resetting the metadata cache. Error: " + StringUtils.messageOf(exception));
    }
  }

  /**
   * The name a table or column is listed under: with simple names, only letters, digits and _.
   */
  public static String toTableName(String name, boolean simple)
  {
    // Each disallowed character becomes one underscore, so Q1 Sales-EU becomes Q1_Sales_EU and
    // different names can map to the same result.
    return simple ? name.replaceAll("[^A-Za-z0-9_]", "_") : name;
  }
}

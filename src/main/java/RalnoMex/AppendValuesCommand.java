/*
 * Sends an append request that carries the payload to a range of a spreadsheet, then turns the
 * range the service reports as updated into result rows. execute builds the URL and a
 * PagedResultRequest whose element map renames json/updates/updatedRange to valuesRange and whose
 * result data is this object. processResponse reads that value, passes the parsed range to the
 * optional listener and, unless emitRows is off, emits one row per updated sheet row keyed by
 * rowKeyColumn. rowKeyColumn is set in execute, so execute has to run before processResponse can
 * use it.
 */
package RalnoMex;

import java.util.Hashtable;

public class AppendValuesCommand implements Handler, ResponseListener {
  private final CellRange range;
  private final String payload;
  private boolean emitRows = true;
  public RangeConsumer listener;
  private String rowKeyColumn;
  private final Dataset spreadsheet;

  public AppendValuesCommand(Dataset spreadsheet, CellRange range, String payload) {
    this.payload = payload;
    this.spreadsheet = spreadsheet;
    this.range = range;
  }

  @Override
  public void execute(RequestContext context) throws ApiException {
    ConnectionConfig connection = (ConnectionConfig)context.getAttribute("connection");
    HttpRequest request = SheetsUtil.buildRequest(context, connection, this.buildUrl(connection));
    PagedResultRequest handler = this.buildRequest(context);
    // Assigned before send, because processResponse uses this as the column name for each emitted
    // row number.
    this.rowKeyColumn = ColumnUtil.getRowKeyColumn(connection);
    RequestDispatcher dispatcher = new RequestDispatcher(request, handler);
    dispatcher.setPayload(this.payload);

    try {
      dispatcher.send();
    } catch (ApiException e) {
      // Errors that are not retryable propagate unchanged, and checkTimeout always throws, so a
      // caught error never gets past this catch.
      if(!RangeErrors.isRetryable(e)) {
        throw e;
      }

      this.checkTimeout(dispatcher.getLastResponse(), e);
    }

    // Errors the handler records instead of throwing are wrapped and raised only after the send
    // has finished.
    if(handler.error != null) {
      throw RangeErrors.wrapException(handler.error);
    }
  }

  @Override
  public String getName() {
    return null;
  }

  private PagedResultRequest buildRequest(RequestContext context) throws ApiException {
    PagedResultRequest resource = new PagedResultRequest(context);
    resource.setResultData(this);
    Hashtable translationMap = new Hashtable();
    // Renames the updated-range path from the JSON response to the key that processResponse reads.
    translationMap.put("json/updates/updatedRange", "valuesRange");
    resource.setElementMap(translationMap);
    return resource;
  }

  private String buildUrl(ConnectionConfig connection) throws ApiException {
    // The URL is the spreadsheet id, then the range reference, then the :append suffix;
    // addValueOptions then adds connection-dependent options to params.
    RequestParams params = new RequestParams("https://sheets.googleapis.com/v4/spreadsheets/" + SheetsUtil.getSpreadsheetId(this.spreadsheet) + "/values/" + SheetsUtil.buildRangeReference(this.spreadsheet, this.range) + ":append");
    SheetsUtil.addValueOptions(connection, params);
    return params.toString();
  }

  private void checkTimeout(HttpResponse response, ApiException error) throws ApiException {
    // Only a zero status code with a message containing timeout becomes the timeout failure; every
    // other error is rethrown as it is.
    if(response.getStatusCode() == 0 && StringUtils.contains(error.getMessage(), "timeout", true)) {
      throw RangeErrors.newDataSourceFailure("Connection Timeout! Increase the Timeout value on the Timeout connection property as the operation needs more time!");
    }

    throw error;
  }

  public void setListener(RangeConsumer listener) {
    this.listener = listener;
  }

  @Override
  public void processResponse(RequestContext context) throws ApiException {
    ResponseBuilder resource = context.getResponse();
    resource.setParsed(true);
    String value = resource.getValue("valuesRange");
    if(!StringUtils.isEmpty(value)) {
      // Drops the sheet prefix, so Sheet1!A5:C7 becomes A5:C7; if there is no "!", lastIndexOf
      // gives -1 and the whole text is kept.
      CellRange range = new CellRange(value.substring(value.lastIndexOf("!") + 1));
      if(this.listener != null) {
        // The listener is told the range even when row emission is turned off.
        this.listener.accept(range);
      }

      if(!this.emitRows) {
        return;
      }

      int startRow = range.getStartRow();
      int endRow = range.getEndRow();

      // one result row per appended sheet row
      for(int r = startRow; r <= endRow; ++r) {
        resource.setValue(this.rowKeyColumn, StringUtils.intToString(r));
        // For rows 5 to 7 this loop emits three rows; Success is true only when the response has
        // no message values, and the message fills both error columns.
        resource.setValue("Success", StringUtils.booleanToString(resource.getCount("message") == 0));
        resource.setValue("ErrorMessage", resource.getValue("message"));
        resource.setValue("ErrorDescription", resource.getValue("message"));
        resource.setValue("AffectedRows", "1");
        context.emitRow();
      }

    } else {
      // A missing or empty updated range is treated as a failure, not as zero rows.
      throw RangeErrors.newException("Response range could not be retrieved.");
    }
  }

  /**
   * With false, processResponse only notifies the listener and emits no rows.
   */
  public void setEmitRows(boolean emitRows) {
    this.emitRows = emitRows;
  }
}

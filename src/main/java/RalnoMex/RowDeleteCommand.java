/*
 * Deletes rows of a Google Sheets sheet by building one batchUpdate POST body of deleteDimension
 * requests. execute deletes the single row whose id appears in the WHERE clause. executeWith
 * fetches the matching rows and hands them to deleteRows, which records a success result per row
 * and collects their numeric ids. buildDeleteRequests merges runs of consecutive ids into one
 * range per request, and leaves the result in the url, params and httpMethod fields rather than
 * sending it.
 */
package RalnoMex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;

public class RowDeleteCommand extends SheetsCommandBase implements Handler {
  @Override
  public void execute() throws ApiException {
    ArrayList<Integer> rowIndices = new ArrayList<Integer>();
    rowIndices.add(getRowIndex());
    this.buildDeleteRequests(rowIndices);
    ResponseBuilder response = this.responseFactory.createBuilder();
    // The response reports the index parsed from the WHERE clause, which is -1 when the id is not
    // numeric.
    response.put(this.idColumn, rowIndices.get(0) + "");
    this.results.add(response);
  }

  @Override
  public void executeWith(QueryModel model) throws ApiException {
    RowRequester requester = new RowRequester(model, this.statement, this.connection, this.table);
    HashMap[] rows = RowUtil.fetchRows(model, requester);
    this.deleteRows(rows);
  }

  public void deleteRows(HashMap[] rows) throws ApiException {
    ArrayList<Integer> rowIndices = new ArrayList<Integer>();
    Hashtable toDelete = new Hashtable();
    for (int i = 0; i < rows.length; i++) {
      HashMap r = rows[i];
      String rowId = r.containsKey(this.idColumn) ? (String)r.get(this.idColumn) : null;
      // Every row must carry a non-empty id; one missing id fails the whole batch before any
      // request is built.
      if (StringUtils.isNullOrEmpty(rowId)) throw ErrorFactory.requiredColumnsError(
          "Columns {0} are required for a {1} operation on table {2}.",
          "id", new Object[] { "id", ConfigReader.describe(this.statement.getType()), this.tableName });
      // A non-numeric id becomes -1.
      int index = StringUtils.toInt(rowId, -1);
      // With forceDelete set, even -1 is queued. Otherwise such a row is skipped but is still
      // reported as a success.
      if (forceDelete) {
        rowIndices.add(index);
      } else if (index >= 0) {
        rowIndices.add(index);
      } else {
        // Skip the row deletion when [id] is unknown
      }
      ResponseBuilder response = this.responseFactory.createBuilder();
      response.put(this.idColumn, rowId);
      response.put("Success", "True");
      this.batchResults.add(response);
      toDelete.put(index, true);
    }
    // Descending order puts consecutive ids next to each other and orders requests from the
    // highest rows down, so removing one range does not shift the rows of ranges still to come.
    Collections.sort(rowIndices, Collections.reverseOrder());
    this.buildDeleteRequests(rowIndices);
  }

  private void buildDeleteRequests(ArrayList<Integer> rowIndices)
      throws ApiException {
    String sheetIdStr = SheetsUtil.getSheetId(sheetRef);
    String majorDimension = SheetsUtil.getMajorDimension(connection);
    String deleteTemplate = null;
    JsonBody content = new JsonBody();
    deleteTemplate = "deleteDimension";
    url = "https://sheets.googleapis.com/v4/spreadsheets/" +
        SheetsUtil.getSpreadsheetId(sheetRef) + ":batchUpdate";
    // Duplicate ids are removed so that each row yields at most one range.
    rowIndices = RowUtil.distinct(rowIndices);
    int counter = 0;
    for (int i = 0; i < rowIndices.size(); i++) {
      // extend the range over consecutive descending row indices
      int startIndex = i;
      // Extends the run while each next id is one less than the previous one. For 9,8,7,4: at i=0
      // the run reaches position 2, giving startIndex 6 and endIndex 9, which covers ids 7 to 9. i
      // then jumps to 2, and the loop increment moves to id 4, which becomes the range 3 to 4. An
      // id n therefore maps to start n-1 and end n.
      for (int k = startIndex; k < rowIndices.size() - 1; k++) {
        if (rowIndices.get(k + 1) != rowIndices.get(k) - 1) {
          break;
        } else {
          startIndex = k + 1;
        }
      }
      int index = 0;
      // Runs exactly once and writes the four range fields of request number counter.
      for (; index < 1; index++) {
        String key = null;
        key = "/json/requests[" + counter + "]/" +
            deleteTemplate + "/range/sheetId";
        content.put(key, sheetIdStr, ValueType.NUMBER);
        key = "/json/requests[" + counter + "]/" +
            deleteTemplate + "/range/dimension";
        content.put(key, majorDimension, ValueType.STRING);
        key = "/json/requests[" + counter + "]/" +
            deleteTemplate + "/range/startIndex";
        content.put(key, (rowIndices.get(startIndex) - 1) + "", ValueType.NUMBER);
        key = "/json/requests[" + counter + "]/" +
            deleteTemplate + "/range/endIndex";
        content.put(key, rowIndices.get(i) + "", ValueType.NUMBER);
      }
      counter++;
      // Skips past the run just emitted. The loop's own increment then moves to the first id after
      // it.
      i = startIndex;
    }
    params.put("postdata", content.toString());
    httpMethod = "POST";
  }

  @Override
  public void onResult(ResponseBuilder sqlContext) throws ApiException {
  }

  private int getRowIndex() throws ApiException {
    Hashtable colList = criteria.getFilters();
    // Filters are keyed by lower-cased column name. A non-numeric id value yields -1.
    if (colList.containsKey(idColumn.toLowerCase())) {
      ColumnInfo ci = (ColumnInfo)colList.get(idColumn.toLowerCase());
      return StringUtils.toInt(ci.getValue(), -1);
    } else {
      throw ErrorFactory.requiredColumnsError("[{0}] column is required " +
          "in the WHERE clause in order to perform this operation", idColumn,
          new Object[] { idColumn });
    }
  }
}

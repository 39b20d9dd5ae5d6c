/*
 * Maps column names to their indexes in a response row. Index 0 is the row key column, index 1 is
 * rows@next, and data columns start at 2, named by a column letter or by R plus a number and
 * shifted by the start column of the configured range. configure must run before mapColumns,
 * because it creates the map and reads the header, orientation and case settings.
 */
package RalnoMex;

import java.util.HashMap;

class ColumnIndexMap extends RequestHandlers {
  protected HashMap columnIndexes;
  protected CellRange range = null;
  protected boolean hasHeader;
  protected boolean rowIds;
  protected boolean caseSensitive;
  private String rowKeyColumn;

  public ColumnIndexMap(ConnectionConfig connection, String name){
    // A failed range lookup is ignored, which leaves range null, so positions are counted from the
    // row index alone.
    try {
      if(!StringUtils.isEmpty(name)){
        String rangeText = SheetsUtil.getRange(connection, name);
        if(!StringUtils.isEmpty(rangeText)){
          this.range = new CellRange(rangeText);
        }
      }
    } catch (ApiException ignored) {}
  }

  @Override
  public void configure(RequestContext context) throws ApiException {
    ConnectionConfig connection = (ConnectionConfig)context.getAttribute("connection");
    this.hasHeader = StringUtils.parseBoolean(context.getProperty("header"), false);
    this.rowIds = SheetsUtil.isHorizontal(connection);
    this.caseSensitive = StringUtils.parseBoolean(context.getProperty("transform:respectcase"), false);
    this.rowKeyColumn = ColumnUtil.getRowKeyColumn(connection);
    this.columnIndexes = new HashMap();
  }

  @Override
  public void mapColumns(ResponseBuilder response) throws ApiException {
    if(this.columnIndexes.size() == 0) {
      // the row key and the next-row marker take the first two indexes
      int index = 0;
      this.columnIndexes.put(this.rowKeyColumn, index++);
      this.columnIndexes.put("rows@next", index++);
      this.addColumns(response, index);
    }

    // When the response has more columns than the map, names are generated again from index 2;
    // names that already exist are overwritten with the same index.
    if(this.columnIndexes.size() < response.getColumns().size()) {
      this.addColumns(response, 2);
    }

    response.setColumnIndexes(this.columnIndexes);
  }

  protected void addColumns(ResponseBuilder response, int start) throws ApiException {
    for(int i = start; i < response.getColumns().size(); ++i) {
      // With a range that starts at column 3, index 2 gives position 3; without a range, index 2
      // gives position 1.
      int position = this.range != null?i + this.range.getStartColumn() - 2:i - 1;
      String name = this.columnName(this.rowIds, position);
      // Without a header row, a generated name that matches the row key column, ignoring case,
      // would collide with it, so it is rejected.
      if(!this.hasHeader && StringUtils.equalsIgnoreCase(name, this.rowKeyColumn)) {
        throw ErrorFactory.newError("The column name [{0}] already exists.", name);
      }

      this.columnIndexes.put(name, i);
    }

  }

  protected String columnName(boolean rowIds, int position) {
    String name = rowIds?"R" + position:CellRange.toColumnLetter(position);
    // Names are lowercased unless transform:respectcase is true.
    return this.caseSensitive?name:name.toLowerCase();
  }

  @Override
  public boolean isHeaderless() {
    return !this.hasHeader;
  }
}

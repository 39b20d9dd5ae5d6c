/*
 * Fixed offset, length and source range describing a slice of a result, with its response rows
 * attached afterwards through setRows.
 */
package RalnoMex;

public class ResultSlice
{
  private final int offset;
  private final int length;
  private final CellRange source;
  /**
   * The only mutable field; it stays null until setRows is called.
   */
  private ResponseBuilder[] rows;

  ResultSlice(CellRange source, int offset, int length)
  {
    this.offset = offset;
    this.length = length;
    this.source = source;
  }

  public void setRows(ResponseBuilder[] rows)
  {
    this.rows = rows;
  }

  public ResponseBuilder[] getRows()
  {
    return rows;
  }

  public int getOffset()
  {
    return offset;
  }

  public int getLength()
  {
    return length;
  }

  public CellRange getSource()
  {
    return source;
  }
}

/*
 * Maps column names to response column indexes, adding an extra entry at the next index for any
 * name that has an alias.
 */
package RalnoMex;

import java.util.Hashtable;

class MappedIndexer extends ColumnIndexMap
{
  private Hashtable<String, String> keyAliases;

  public MappedIndexer(ConnectionConfig config, Hashtable<String, String> keyAliases)
    throws ApiException
  {
    super(config, null);
    this.keyAliases = keyAliases;
  }

  @Override
  protected void addColumns(ResponseBuilder dest, int initialCol)
    throws ApiException
  {
    // With a range of length 4 and initialCol 3 the start is 3+4-1-1 = 5; without a range it is 2.
    int fromRow = range != null ? ((initialCol + range.getLength()) - 1) - 1 : initialCol - 1;

    for(int i = initialCol; i < dest.getColumns().size(); i++)
    {
      String colName = columnName(rowIds, fromRow);
      columnIndexes.put(colName, i);
      fromRow++;

      // The alias takes the next index and the loop skips it, so an aliased column uses two slots.
      if(keyAliases.containsKey(colName))
        columnIndexes.put(keyAliases.get(colName), ++i);
    }
  }
}

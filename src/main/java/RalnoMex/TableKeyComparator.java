/*
 * Orders table keys by catalog, then schema, then table, then column name, with null keys sorting
 * first. It also maps key names to the matching TableKey field for the ComparatorBase machinery.
 */
package RalnoMex;

/** 
 *  该类用于存储指定类型的集合并提供方法对其进行排序。
 * @see ComparatorBase
 */
public class TableKeyComparator extends ComparatorBase {
    /** 
     *  实例化TableKeyComparator类的对象。
     */
    public TableKeyComparator() {
        super(new TableKey[0]);
    }
    
    /** 
     *  返回存储在集合中的数据行的指定类型的数组。
     *  @return 指定类型的数组。
     */
    public TableKey[] getItems() throws Exception {
        return this.items.toArray(new TableKey[this.items.size()]); 
    }
    
    public int compareKeys(TableKey key1, TableKey key2) {
      int res;
      if (key1 == null) return (key2 == null)?0:-1;
      else if (key2 == null) return 1;

      // Each level is consulted only when all earlier levels compare equal.
      res = compareStrings(key1.getCatalogName(), key2.getCatalogName());
      if (res != 0) return res;
      res = compareStrings(key1.getSchemaName(), key2.getSchemaName());
      if (res != 0) return res;
      res = compareStrings(key1.getTableName(), key2.getTableName());
      if (res != 0) return res;
      return compareStrings(key1.getColumnName(), key2.getColumnName());
    }

    protected String getKeyValue(TableKey key, String keyStr) {
      if (StringUtils.equalsIgnoreCase("CatalogName", keyStr)) return key.getCatalogName();
      if (StringUtils.equalsIgnoreCase("SchemaName", keyStr)) return key.getSchemaName();
      if (StringUtils.equalsIgnoreCase("TableName", keyStr)) return key.getTableName();
      if (StringUtils.equalsIgnoreCase("ColumnName", keyStr)) return key.getColumnName();
      // An unrecognised key name falls back to the table name rather than failing.
      return key.getTableName();
    }

    protected String getKey(TableKey key) {
      return null;
    }
    
    @Override
    protected String getKeyValue(Object obj, String key) {
        return getKeyValue((TableKey)obj, key);
    }
    
    @Override
    protected String getKey(Object obj) {
        return getKey((TableKey)obj);
    }
    
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareKeys((TableKey)obj1, (TableKey)obj2);
    }
}

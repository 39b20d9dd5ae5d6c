/*
 * Collects rows for a join and hands them back one master row at a time. Without join keys the set
 * acts as a plain list that nextRow reads in order. With join keys, each offered row goes into a
 * hash index under the key values taken from it. commitRow then picks the group matching a given
 * row, and nextRow walks that group. offerRow fills the set before the commitRow and nextRow
 * cycle, and clear empties both the list and the index. buildJoinFilter turns the collected key
 * values into a parenthesized SQL condition.
 */
package RalnoMex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class JoiningRowSet extends ArrayList<Row>
{
  /**
   * Next list index that nextRow reads when there is no index; commitRow sets it back to 0 so the
   * list can be read again.
   */
  private int cursor = 0;
  /**
   * Count at which offerRow starts returning false; it starts at 1, and setLimit changes it only
   * to a positive value.
   */
  private int limit = 1;
  /**
   * Stays null when the join map is null or empty, which keeps the set in plain list mode.
   */
  private JoinIndex filter = null;

  public JoiningRowSet(JoinMap source, ColumnDefinition[] masterCols, ColumnDefinition[] referredCols)
    throws Exception
  {
    super();
    if(source != null && source.size() > 0)
      filter = new JoinKeyIndex(source, masterCols, referredCols);
  }

  public String buildJoinFilter(int maxDetails, String function, Dialect destDialect, Logger logger)
    throws Exception
  {
    // Returns null when there is no index, and also when buildFilterSql declines to build a
    // filter.
    return (filter != null ? ((JoinKeyIndex)filter).buildFilterSql(new JoinFilter(maxDetails, function, destDialect), logger) : null);
  }

  public void commitRow(Row masterRow)
    throws Exception
  {
    if(filter != null)
      filter.selectRow(masterRow);
    cursor = 0;
  }

  public Row nextRow()
  {
    if(filter != null)
      return filter.currentRow();
    // With size 2 this returns elements 0 and 1, then null on every later call until commitRow
    // resets the cursor.
    return (cursor + 1 > size() ? null : get(cursor++));
  }

  public boolean offerRow(Row row)
    throws Exception
  {
    // Offered rows in index mode never reach the list itself, so size() stays 0 there and
    // filteredSize reports the index count instead.
    if(row == null)
      return false;

    if(filter != null)
    {
      filter.addRow(row);
      // Tells the caller whether to keep offering; with limit 3 the third accepted row makes 3 < 3
      // false.
      return filter.countAdded() < limit;
    }

    add(row);
    return size() < limit;
  }

  public void setLimit(int val)
  {
    if(val > 0)
      limit = val;
  }

  public int filteredSize()
  {
    return (filter == null ? size() : filter.countAdded());
  }

  @Override
  public void clear()
  {
    // Clears the index buckets as well, so a later fill starts from an empty index.
    if(filter != null)
      filter.reset();
    super.clear();
  }

  /**
   * Maps each key bucket to itself, so a lookup with a freshly extracted bucket returns the stored
   * one that also holds the rows. Matching depends on the equals and hashCode that RowBuffer
   * inherits from ValueRow.
   */
  class JoinKeyIndex extends Hashtable<RowBucket, RowBucket> implements JoinIndex
  {
    private List<JoinColumn> keyColumns;
    private JoinMap masterTable;
    private RowBucket currentRows;
    private int rowsAdded = 0;
    private int[] detailTypes, detailLengths;
    private int[] masterTypes, masterLengths;

    public JoinKeyIndex(JoinMap source, ColumnDefinition[] masterCols, ColumnDefinition[] referredCols)
      throws Exception
    {
      super();
      List<JoinColumn> list = new ArrayList<JoinColumn>();

      // Key order is fixed once here, and every per-position type and length array follows this
      // order.
      for(JoinColumn joinColumn : source.keySet())
        list.add(joinColumn);
      keyColumns = list;

      masterTable = source;
      initColumns(masterCols, referredCols);
    }

    private void initColumns(ColumnDefinition[] masterCols, ColumnDefinition[] referredCols)
      throws Exception
    {
      // Builds rows of typed empty values from the column definitions to learn each key position's
      // type and length. The type arrays are still null at this point, so extraction does no
      // conversion yet.
      Row referredRow = toRow(referredCols);
      Row masterRow = toRow(masterCols);

      RowBucket refs = extractDetailKeys(referredRow);
      RowBucket probs = extractMasterKeys(masterRow);

      // Both sides must yield the same number of key values.
      Check.check(refs.size() == probs.size());
      int columnCount = refs.size();

      detailTypes = new int[columnCount];
      detailLengths = new int[columnCount];
      masterTypes = new int[columnCount];
      masterLengths = new int[columnCount];

      for(int i = 0; i < columnCount; i++)
      {
        Value ref = probs.getValue(i);
        masterTypes[i] = ref.getType();
        masterLengths[i] = ref.getLength();
        ref = probs.getValue(i);
        detailTypes[i] = ref.getType();
        detailLengths[i] = ref.getLength();
      }
    }

    private Row toRow(ColumnDefinition[] columns)
    {
      Row row = new ValueRow(0);

      for(ColumnDefinition kc : columns)
        row.addValue(ValueUtils.createValue(kc.getType(), masterTable.getDialect()));
      return row;
    }

    private RowBucket extractDetailKeys(Row detailRow)
      throws Exception
    {
      RowBuffer refs = new RowBuffer(0);

      int k = 0;

      // Only the first reference of the first group is read per join column. A column with no
      // group or no reference adds no value, and k then advances only for appended values.
      for(JoinColumn column : keyColumns)
      {
        ColumnGroup matches = masterTable.get(column);
        Iterator<RowGroup> i = matches.iterator();

        if(i.hasNext())
        {
          Iterator<ColumnRef> j = i.next().iterator();

          if(j.hasNext())
          {
            ColumnState rowNum = j.next().getSource().getState();
            // Unlike master keys, the referred side may be an unbounded source.
            Check.check(rowNum != null && (rowNum.isUnbounded() || rowNum.getIndex() >= 0), "Incorrect boundaries");
            Value ref = rowNum.getValue(detailRow);

            if(detailTypes != null)
            {
              ref = ValueUtils.convert(ref, detailTypes[k], detailLengths[k], masterTable.getDialect());
              k++;
            }
            refs.appendValue(ref);
          }
        }
      }
      return refs;
    }

    private RowBucket extractMasterKeys(Row masterRow)
      throws Exception
    {
      RowBuffer refs = new RowBuffer(0);

      int k = 0;

      for(JoinColumn column : keyColumns)
      {
        ColumnState rowNum = column.getState();
        Check.check(rowNum != null && rowNum.getIndex() >= 0, "Incorrect keys");
        Value ref = column.getState().getValue(masterRow);

        if(masterTypes != null)
        {
          ref = ValueUtils.convert(ref, masterTypes[k], masterLengths[k], masterTable.getDialect());
          k++;
        }
        refs.appendValue(ref);
      }
      return refs;
    }

    @Override
    public void addRow(Row row)
      throws Exception
    {
      // Rows with equal keys share one bucket, so keys A, A, B give two buckets and rowsAdded 3.
      RowBucket refs = extractMasterKeys(row);

      if(!containsKey(refs))
        super.put(refs, refs);
      else
        refs = get(refs);

      refs.append(row);
      rowsAdded++;
    }

    @Override
    public void selectRow(Row row)
      throws Exception
    {
      // On an empty index the previous selection is left as it was.
      if(countAdded() == 0)
        return;

      RowBucket keys = extractDetailKeys(row);
      // With no match, currentRows becomes null and nextRow returns null.
      currentRows = (containsKey(keys) ? get(keys) : null);
      if(currentRows != null)
        currentRows.rewind();
    }

    @Override
    public Row currentRow()
    {
      return(currentRows == null ? null : currentRows.nextRow());
    }

    @Override
    public void reset()
    {
      RowBucket rows;

      for(Iterator<RowBucket> i = values().iterator(); i.hasNext();)
      {
        rows = i.next();
        rows.clear();
      }
      clear();
      rowsAdded = 0;
    }

    @Override
    public int countAdded()
    {
      return rowsAdded;
    }

    public String buildFilterSql(JoinFilter filter, Logger logger)
      throws Exception
    {
      // Builds a filter only when the limit is negative or the number of distinct keys is at most
      // the limit; with limit 100 and 150 buckets it logs a warning and returns null.
      if(filter.getLimit() < 0 || size() <= filter.getLimit())
      {
        List<SelectColumn> cols = new ArrayList<SelectColumn>();
        int[] keyTypes = new int[keyColumns.size()];
        int k = 0;

        for(JoinColumn column : keyColumns)
        {
          ColumnGroup matches = masterTable.get(column);
          Iterator<RowGroup> i = matches.iterator();
          // A value of -1 marks a key position left out of the filter, either because it has no
          // reference or because its source is unbounded.
          keyTypes[k] = -1;
          if(i.hasNext())
          {
            Iterator<ColumnRef> j = i.next().iterator();

            if(j.hasNext())
            {
              ColumnState rowNum = j.next().getSource().getState();
              Check.check(rowNum != null && (rowNum.isUnbounded() || rowNum.getIndex() >= 0), "Incorrect boundaries");

              if(!rowNum.isUnbounded())
              {
                cols.add(rowNum.getName());
                keyTypes[k] = masterTypes[k];
              }
            }
          }
          k++;
        }

        SelectColumn[] keyNames = cols.toArray(new SelectColumn[cols.size()]);
        List<List<SelectColumn>> values = new ArrayList<List<SelectColumn>>();

        for(RowBucket rows : values())
        {
          cols = new ArrayList<SelectColumn>();

          // Walks the bucket's key values, whose positions line up with keyTypes.
          for(int i = 0; i < rows.size(); i++)
          {
            if(keyTypes[i] < 0)
              continue;

            Value value = rows.getValue(i);
            if(masterTypes != null)
              value = ValueUtils.convert(value, masterTypes[i], masterLengths[i], masterTable.getDialect());

            // Each key value is rendered as a formatted string literal in the target dialect.
            ValueExpression expr = new ValueExpression(new Literal(ValueType.STRING, masterTable.getDialect().getFormatter(false).format(value.getText())));
            // In IN mode, values whose key type equals the join marker's type code are wrapped by
            // the filter.
            cols.add((filter.isIn() && keyTypes[i] == ValueUtils.JOIN_MARKER.type.getCode()) ? filter.wrap(expr) : expr);
          }
          values.add(cols);
        }

        ExpressionList[] vals = new ExpressionList[values.size()];

        for(int i = 0; i < values.size(); i++)
        {
          List<SelectColumn> row = values.get(i);
          SelectColumn[] refs = row.toArray(new SelectColumn[row.size()]);
          vals[i] = new ExpressionList(refs);
        }

        if(filter.isIn())
        {
          ArgumentList al = new ArgumentList();

          int n = 0;

          // i runs over all key positions while n counts only the kept columns in keyNames, so
          // each kept column name gets wrapped in the function call.
          for(int i = 0; i < keyTypes.length; i++)
          {
            if(keyTypes[i] < 0)
              continue;

            al.clear();
            al.add(keyNames[n]);
            keyNames[n] = new FunctionCall(filter.getFunction(), al);
            n++;
          }
        }

        ComparisonCondition condition;

        // One column and one bucket give an equality test; otherwise the column list is compared
        // with IN against one value list per bucket, for example two columns and three buckets.
        if(keyNames.length == 1 && vals.length == 1)
          condition = new ComparisonCondition(keyNames[0], ComparisonOperator.EQUAL, vals[0]);
        else
        {
          ExpressionList right = new ExpressionList(vals);
          ExpressionList left = new ExpressionList(keyNames);
          condition = new ComparisonCondition(left, ComparisonOperator.IN, right);
        }
        String unparsed = SqlBuilder.getInstance().toSql(condition);
        return "(" + unparsed + ")";
      }

      logger.log("Detailed joining filter cannot be built since the number of master table's rows [" + size() + "] exceeded the value of maxDetails or LIMIT [" + filter.getLimit() + "]", LogLevel.WARNING);
      return null;
    }
  }

  /**
   * Holds the key values as its own row values and keeps the rows matching that key in a separate
   * list, together with a read position.
   */
  class RowBuffer extends ValueRow implements RowBucket
  {
    private List<Row> rows = new ArrayList<Row>();
    private int position;

    public RowBuffer(int columns)
    {
      super(columns);
    }

    @Override
    public void rewind()
    {
      // Setting -1 makes the next nextRow call return the first row, at index 0.
      position = -1;
    }

    @Override
    public void append(Row row)
    {
      rows.add(row);
    }

    public void appendValue(Value value)
    {
      addValue(value);
    }

    @Override
    public Row nextRow()
    {
      position++;
      // Once past the end it returns null, and position keeps increasing until the next rewind.
      return position < rows.size() ? rows.get(position) : null;
    }

    @Override
    public int hashCode()
    {
      return super.hashCode();
    }
  }
}

package RalnoMex;

/**
 * A column that sums up the rows of a group: select gives what the column holds after one more row (source),
 * from what it held before (values). A selector keeps one of the rows it is given.
 */
public abstract class AbstractColumn
{
	private ColumnDefinition column;

	public AbstractColumn(Context context, ColumnDefinition column, ValueType type)
	{
		this.column = column;
	}

	/**
	 * The place of the column's value in a row.
	 */
	public int getIndex()
	{
		return column.getIndex();
	}

	protected abstract Value select(Row values, Value source) throws Exception;

	public abstract boolean isSelector();
}

/*
 * A selector column that sets the row's value to a copy of the incoming source when the row is
 * empty or compareValue returns a positive number, and otherwise to a copy of the current value.
 */
package RalnoMex;

public class RowSelector extends AbstractColumn
{
	public RowSelector(Context context, ColumnDefinition resultColumn, ValueType type)
	{
		super(context, resultColumn, type);
	}

	@Override
	protected Value select(Row values, Value source) throws Exception
	{
		values.setValue((values.isEmpty() || values.compareValue(source, getIndex()) > 0 ? source : values).copy());
		return values;
	}

	@Override
	public boolean isSelector()
	{
		return true;
	}
}

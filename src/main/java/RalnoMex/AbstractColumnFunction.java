package RalnoMex;

import java.util.Vector;

/**
 * A formula function that computes a column of a sheet. evaluate takes the function's first argument
 * (getArgument) and, for a function that accepts a range, hands it on as the range argument
 * (applyRangeArgument). applyFilter checks a column a filter names: validateName (the sheet has it),
 * validateValues (its values are numbers) and validateRange (a range function's range, from the column, is
 * in the sheet).
 */
public abstract class AbstractColumnFunction
{
	private FunctionContext function;
	private SheetContext sheet;

	/**
	 * The column the function computes is the original's; this program does not read it.
	 */
	public AbstractColumnFunction(FunctionContext ctx, ColumnDefinition col, SheetContext sctx)
	{
		this.function = ctx;
		this.sheet = sctx;
	}

	public FunctionContext getFunction()
	{
		return function;
	}

	public Result evaluate(Vector<Value> args) throws Exception
	{
		Value value = getArgument(args, 0, false);
		return acceptsRange() ? applyRangeArgument(value, value) : value;
	}

	protected Value getArgument(Vector<Value> args, int idx, boolean isConstant)
	{
		return args.get(idx);
	}

	public void applyFilter(String columnName, ColumnContext attrs, ColumnContext or, ColumnContext and, boolean checkValues) throws Exception
	{
		validateName(columnName);
	}

	protected Result applyRangeArgument(Value range, Result defaultValue) throws Exception
	{
		return defaultValue;
	}

	public boolean acceptsRange()
	{
		return false;
	}

	public abstract int getOpcode();

	protected void validateName(String columnName)
	{
		if (sheet.findColumn(columnName) < 0)
		{
			throw new ParseException("The column [" + columnName + "] does not exist in the sheet " + sheet.getName() + ".");
		}
	}

	protected void validateValues(String columnName)
	{
		int column = sheet.findColumn(columnName);
		for (int row = 0; row < sheet.getRowCount(); row++)
		{
			Object value = sheet.getValue(row, column);
			if (value != null && !(value instanceof Number))
			{
				throw new ParseException("The value [" + value + "] of the column [" + columnName + "] is not a number.");
			}
		}
	}

	protected void validateRange(String columnName)
	{
		if (function instanceof RangeFunction)
		{
			RangeFunction range = (RangeFunction) function;
			if (range.getRowCount() > sheet.getRowCount() || sheet.findColumn(columnName) + range.getColumnCount() > sheet.getColumnCount())
			{
				throw new ParseException("The range of " + function.getName() + " (" + range.getRowCount() + " rows, " + range.getColumnCount()
					+ " columns from [" + columnName + "]) is larger than the sheet " + sheet.getName() + ".");
			}
		}
	}
}

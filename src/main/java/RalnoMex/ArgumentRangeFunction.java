package RalnoMex;

import java.util.Vector;

/**
 * This class extends AbstractColumnFunction.  It is responsible for returning a range as an 
 * argument for execution of a function object.
 */
public class ArgumentRangeFunction extends AbstractColumnFunction {
	/**
	 * This method is responsible for creating a new instance of the ArgumentRangeFunction from the 
	 * provided context, column and sheetcontext arguments.
	 * 
	 * @param ctx The context ({@link FunctionContext}) to apply to this function.
	 * @param col The column ({@link ColumnDefinition}) to apply to this function.
	 * @param sctx The sheet context ({@link SheetContext}) to apply to this function.
	 */
	public ArgumentRangeFunction(FunctionContext ctx, ColumnDefinition col, SheetContext sctx) {
		super(ctx, col, sctx);
	}

	/**
	 * This method returns the argument at the specified index from the provided argument list, 
	 * or a zero number value if the index is beyond the end of the list.
	 * 
	 * @param args The set of argument values ({@link ArgumentList}) from which to extract the 
	 * parameter value. 
	 * @param idx An index specifying the argument to extract.
	 * @param isConstant A flag indicating that the values are constants.
	 * @return A value ({@link Value}) representing the value extracted from the argument list.
	 */
	@Override
	protected Value getArgument(Vector<Value> args, int idx, boolean isConstant) {
		// An index at or past the end yields a zero number instead of failing, so missing trailing
		// arguments read as 0.0. A negative index still throws from Vector.get.
		return args.size() <= idx ? new NumberValue(0.0) : (Value) args.get(idx);
	}

	/**
	 * This method validates the column name, the values and the range, depending on the 
	 * provided arguments and the function.
	 * 
	 * @param columnName The name of the column to which the filter will apply.
	 * @param attrs A list of attributes that can be applied to this column.
	 * @param or Or filter to apply.
	 * @param and And filter to apply; the name is validated when it is null.
	 * @param checkValues Flag to indicate that the values are validated.
	 * @throws Exception Throws an exception if an error condition occurs.
	 */
	@Override
	public void applyFilter(String columnName, ColumnContext attrs, ColumnContext or, ColumnContext and, boolean checkValues) throws Exception {
		// The column name is checked only when no and-filter is given.
		if (and == null) {
			this.validateName(columnName);
		}
		
		if (checkValues) {
			this.validateValues(columnName);
		}
		
		// Range validation applies only to aggregate functions.
		if (this.getFunction().isAggregate()) {
			this.validateRange(columnName);
		}
	}

	/**
	 * This method applies the row count, column count and flags of the function to the 
	 * provided range argument and returns it.
	 * 
	 * @param range Range argument.
	 * @param defaultValue Object containing the default value.
	 * @return Range argument.
	 * @throws Exception Throws an exception if an error condition occurs.
	 */
	@Override
	protected Result applyRangeArgument(Value range, Result defaultValue) throws Exception {
		// The function must be a RangeFunction and the range a NumberValue, or these casts throw
		// ClassCastException. Any nonzero flags value is passed as true.
		RangeFunction fcn = (RangeFunction) this.getFunction();
		((NumberValue) range).setValues(fcn.getRowCount(), fcn.getColumnCount(), fcn.getFlags() != 0);
		// The argument object itself is changed and returned. No new value is built.
		return range;
	}

	/**
	 * This method returns a flag indicating that this function accepts a range.
	 * 
	 * @return True indicating that this function accepts a range.
	 */
	@Override
	public boolean acceptsRange() {
		return true;
	}

	/**
	 * This method returns the opcode associated with this object.
	 * 
	 * @return The integer value representing the opcode for this function.
	 */
	@Override
	public int getOpcode() {
		return 8;
	}
}

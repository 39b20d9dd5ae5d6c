package RalnoMex;

/**
 * This class extends AbstractArrayFunction and it is used to provide an array formula that 
 * accepts an input range.
 */
public class ArrayRangeFunction extends AbstractArrayFunction {
	/** Cached instance of a {@link Range}. */
	private CellRange cachedRange;

	/**
	 * This method is responsible for creating a new instance of ArrayRangeFunction from the 
	 * provided arguments.
	 * 
	 * @param parseContext The ({@link ParseContext}) to apply to this function.
	 * @param columnName String containing the name of the column.
	 * @param cctx The ({@link ColumnContext}) to apply to this function.
	 * @param isFragment Flag to indicate a fragment.
	 * @param flags The ({@link DataFlags}) to apply to this function.
	 * @param sctx The ({@link SheetContext}) to apply to this function.
	 */
	ArrayRangeFunction(ParseContext parseContext, String columnName, ColumnContext cctx, boolean isFragment, DataFlags flags, SheetContext sctx) {
		super(parseContext, columnName, cctx, isFragment, true, flags, sctx);
	}
	
	/**
	 * This method is responsible for creating a new instance of this function from the 
	 * provided arguments.
	 * 
	 * @param parseContext The ({@link ParseContext}) to apply to this function.
	 * @param columnName String containing the name of the column.
	 * @param cctx The ({@link ColumnContext}) to apply to this function.
	 * @param isFragment Flag to indicate a fragment.
	 * @param flags The ({@link DataFlags}) to apply to this function.
	 * @param sctx The ({@link SheetContext}) to apply to this function.
	 * @return Returns a new instance of ArrayRangeFunction.
	 */
	@Override
	protected Column createCopy(ParseContext parseContext, String columnName, ColumnContext cctx, boolean isFragment, DataFlags flags, SheetContext sctx) {
		// The copy starts with no cached range. Only a later evaluation fills it.
		return new ArrayRangeFunction(parseContext, columnName, cctx, isFragment, flags, sctx);
	}

	/**
	 * This method is responsible for validating that there is a single argument that is a 
	 * scalar or vector.
	 * 
	 * @param request The ({@link Request}) to evaluate.
	 * @return boolean indicating that the arguments are valid.
	 */
	@Override
	protected boolean isValidArgs(Request request) throws Exception {
		// Exactly one argument of dimension 0 or 1 is accepted. Anything else is rejected here.
		return request.getCount() == 1 && request.getDimension() <= 1; // scalar or vector				
	}

	/**
	 * This method is responsible for caching the range of the first column and returning the 
	 * indexed values of that column, or an empty result if there is no value.
	 * 
	 * @param ctx The ({@link Request}) to apply.
	 * @return ({@link Result}) instance of the results of the function call.
	 */
	@Override
	protected Result evaluateArray(Request ctx) throws Exception {
		ColumnDefinition arg = ctx.getColumns()[0];
		
		// The range is rebuilt on every evaluation before the value check, so it is replaced even
		// when the result is empty.
		this.cachedRange = this.buildRange(0, arg);
		
		// The first column's index is used as the row for both the value lookup and the indexed
		// cell.
		int row = arg.getIndex();
		return ctx.hasValue() ? new IndexedCell(ctx.getValues(0, row), row, this.getEvalContext().getLocale()) : ValueFactory.EMPTY;
	}
	
	/**
	 * This method clears the refreshed flag when sheets are refreshed.
	 * 
	 * @param sctx The context (SheetContext) to apply.
	 * @throws Exception {@inheritDoc}.
	 */
	@Override
	public void refreshSheet(SheetContext sctx) throws Exception {
		// Only the refreshed flag is reset. The cached range stays until the next evaluation
		// replaces it.
		this.setRefreshed(false);
	}
	
	/**
	 * This method returns a ({@link Range}).
	 * 
	 * @param row Integer value representing the row location.
	 * @param col Integer value representing the column location.
	 * @return If the class defined cachedRange is not null it will return the cachedRange variable, 
	 * otherwise it will return super.getRange(row, col) in the current object context.
	 */
	@Override
	public CellRange getRange(int row, int col) {
		// Once an evaluation has run, the cached range is returned for every row and column. The
		// arguments matter only before that.
		return this.cachedRange != null ? this.cachedRange : super.getRange(row, col);
	}
}

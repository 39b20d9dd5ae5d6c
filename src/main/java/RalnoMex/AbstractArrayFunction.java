package RalnoMex;

/**
 * An array formula that computes a column of a sheet: evaluate checks the arguments (isValidArgs, else a
 * ParseException) and computes the array (evaluateArray), after which the function is refreshed until its
 * sheet is (refreshSheet). copy makes another of the function's kind (createCopy). Whether the function is
 * an array formula (isArray) is the original's; this program does not read it.
 */
public abstract class AbstractArrayFunction extends Column
{
	private ParseContext parseContext;
	private ColumnContext context;
	private boolean fragment;
	private DataFlags flags;
	private SheetContext sheet;
	private boolean refreshed;

	AbstractArrayFunction(ParseContext parseContext, String columnName, ColumnContext cctx, boolean isFragment, boolean isArray, DataFlags flags, SheetContext sctx)
	{
		super(columnName);
		this.parseContext = parseContext;
		this.context = cctx;
		this.fragment = isFragment;
		this.flags = flags;
		this.sheet = sctx;
	}

	protected abstract Column createCopy(ParseContext parseContext, String columnName, ColumnContext cctx, boolean isFragment, DataFlags flags, SheetContext sctx);

	protected abstract boolean isValidArgs(Request request) throws Exception;

	protected abstract Result evaluateArray(Request request) throws Exception;

	public Result evaluate(Request request) throws Exception
	{
		if (!isValidArgs(request))
		{
			throw new ParseException("The arguments of " + getName() + " are not valid.");
		}
		Result result = evaluateArray(request);
		setRefreshed(true);
		return result;
	}

	public Column copy()
	{
		return createCopy(parseContext, getName(), context, fragment, flags, sheet);
	}

	/**
	 * Takes the sheet's new values: the function is no longer refreshed.
	 */
	public void refreshSheet(SheetContext sctx) throws Exception
	{
		this.sheet = sctx;
		setRefreshed(false);
	}

	/**
	 * The range of the one cell (row and column from 0) of the sheet.
	 */
	public CellRange getRange(int row, int col)
	{
		return new CellRange(sheet.getName(), row + 1, new int[] { col + 1, col + 1 }, row + 1);
	}

	/**
	 * The range the argument reads at the column's line: that row of the sheet, all its columns.
	 */
	protected CellRange buildRange(int argument, ColumnDefinition column)
	{
		return new CellRange(sheet.getName(), column.getIndex() + 1, new int[] { 1, sheet.getColumnCount() }, column.getIndex() + 1);
	}

	protected ParseContext getEvalContext()
	{
		return parseContext;
	}

	public boolean isRefreshed()
	{
		return refreshed;
	}

	protected void setRefreshed(boolean refreshed)
	{
		this.refreshed = refreshed;
	}
}

package RalnoMex;

/**
 * Makes a sheet's grid large enough for the rows a bulk insert writes from the first row of its range.
 */
public class SliceRequest implements SheetResizer
{
	private RequestContext context;
	private CellRange range;
	private Dataset dataset;
	private ConnectionConfig connection;

	public SliceRequest(RequestContext context, CellRange range, Dataset dataset, ConnectionConfig connection)
	{
		this.context = context;
		this.range = range;
		this.dataset = dataset;
		this.connection = connection;
	}

	@Override
	public void resize(int columnCount, int rowCount) throws ApiException
	{
		int rows = Math.max(range.getStartRow() + rowCount - 1, SheetsUtil.getRowCount(dataset));
		int columns = Math.max(Math.max(range.getEndColumn(), columnCount), SheetsUtil.getColumnCount(dataset));
		if (rows > SheetsUtil.getRowCount(dataset) || columns > SheetsUtil.getColumnCount(dataset))
		{
			ResizeHandler.enqueueResize(context, SheetsUtil.createRequestParams(context, connection), SheetsUtil.getSpreadsheetId(dataset),
				SheetsUtil.getSheetId(dataset), StringUtils.intToString(columns), StringUtils.intToString(rows));
			connection.resetCache();
		}
	}
}

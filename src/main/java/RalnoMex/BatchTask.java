package RalnoMex;

/**
 * Writes one batch of a bulk insert: the values to the rows of its slice (a values update); its result
 * is the slice with a row for each row written (the row key, Success, AffectedRows).
 */
public class BatchTask implements ProcessStep
{
	private ResultSlice slice;
	private RequestContext context;
	private ConnectionConfig connection;
	private Dataset dataset;
	private String values;

	public BatchTask(ResultSlice slice, RequestContext context, ConnectionConfig connection, Dataset dataset, String values)
	{
		this.slice = slice;
		this.context = context;
		this.connection = connection;
		this.dataset = dataset;
		this.values = values;
	}

	@Override
	public int getIndex()
	{
		return slice.getOffset();
	}

	@Override
	public void execute() throws ApiException
	{
		CellRange range = slice.getSource();
		RequestParams params = new RequestParams("https://sheets.googleapis.com/v4/spreadsheets/" + SheetsUtil.getSpreadsheetId(dataset)
			+ "/values/" + SheetsUtil.buildRangeReference(dataset, range));
		params.put("valueInputOption", SheetsUtil.getValueInputOption(connection));
		SheetsUtil.addApiKeyParam(connection, params);
		HttpRequest request = SheetsUtil.buildRequest(context, connection, params.toString());
		request.getItem().set("postdata", values);
		request.getItem().set("requesttype", "PUT");
		request.send();
		ResponseBuilder[] rows = new ResponseBuilder[slice.getLength()];
		for (int i = 0; i < rows.length; i++)
		{
			rows[i] = new ResponseBuilder();
			rows[i].set(ColumnUtil.getRowKeyColumn(connection), StringUtils.intToString(range.getStartRow() + i));
			rows[i].set("Success", "True");
			rows[i].set("AffectedRows", "1");
		}
		slice.setRows(rows);
	}

	public ResultSlice getResult()
	{
		return slice;
	}
}

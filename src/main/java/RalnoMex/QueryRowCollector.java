package RalnoMex;

import java.util.Vector;

/**
 * Keeps the sheets a spreadsheet request gives, leaving out the hidden ones when asked to.
 */
public class QueryRowCollector implements Sheet
{
	private RequestContext client;
	private ResponseBuilder item;
	private boolean skipHidden;
	private Vector<ResponseBuilder> rows = new Vector<ResponseBuilder>();

	public QueryRowCollector(RequestContext client, ResponseBuilder item, boolean skipHidden)
	{
		this.client = client;
		this.item = item;
		this.skipHidden = skipHidden;
	}

	@Override
	public void onResponse(ResponseBuilder row) throws ApiException
	{
		if (!SheetsUtil.isHiddenSheet(row, skipHidden))
		{
			rows.addElement(row);
		}
	}

	public Vector<ResponseBuilder> getRows()
	{
		return rows;
	}

	RequestContext getClient()
	{
		return client;
	}

	ResponseBuilder getItem()
	{
		return item;
	}
}

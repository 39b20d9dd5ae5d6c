package RalnoMex;

/**
 * Leaves out the records of a sheet that have no value, unless ShowEmptyRows is set.
 */
public class ResultSetHandler extends ResponseBase
{
	private boolean showEmptyRows;

	@Override
	public void configure(RequestContext context)
	{
		showEmptyRows = StringUtils.toBoolean(context.getProperty("ShowEmptyRows"), false);
	}

	@Override
	public void processRow(ResponseBuilder response)
	{
		boolean empty = true;
		for (int i = 2; i < response.getColumns().size(); i++)
		{
			empty = empty && StringUtils.isEmpty(response.getColumns().elementAt(i));
		}
		if (empty && !showEmptyRows)
		{
			response.setSkipped(true);
		}
	}
}

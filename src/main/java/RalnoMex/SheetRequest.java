package RalnoMex;

/**
 * Reads the sheets of one spreadsheet (the item's url) into a QueryRowCollector.
 */
public class SheetRequest
{
	private ConnectionConfig connection;
	private QueryRowCollector collector;

	public SheetRequest(ConnectionConfig connection, QueryRowCollector collector)
	{
		this.connection = connection;
		this.collector = collector;
	}

	/**
	 * @param throwErrors false to keep quiet when the spreadsheet cannot be read.
	 */
	public void execute(boolean throwErrors) throws ApiException
	{
		try
		{
			collector.getClient().execute(new HttpRequest(collector.getItem(), connection), collector.getItem(), collector);
		}
		catch (ApiException ex)
		{
			if (throwErrors)
			{
				throw ex;
			}
		}
	}
}

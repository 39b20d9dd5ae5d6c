package RalnoMex;

/**
 * Names each row of a request after its table.
 */
public class TableNameHandler extends ResponseBase
{
	private String tableName;

	public TableNameHandler(String tableName)
	{
		this.tableName = tableName;
	}

	@Override
	public void processRow(ResponseBuilder response)
	{
		response.setName(tableName);
	}
}

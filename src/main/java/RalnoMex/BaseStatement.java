package RalnoMex;

/**
 * A statement the driver runs as a command of its own (DROP TABLE): its text and parameters, the
 * connection (also the session its cursor runs it in), the options its cursor is given and the
 * parsed statement. validate is called before execute.
 */
public abstract class BaseStatement
{
	protected String sql;
	protected Object[] parameters;
	protected SqlStatement statement;
	protected ConnectionConfig connection;
	protected Session session;
	protected ResponseBuilder options = new ResponseBuilder();
	protected boolean requiresPermission = true;

	public void initialize(String sql, Object[] parameters, ConnectionConfig connection)
	{
		this.sql = sql;
		this.parameters = parameters;
		this.connection = connection;
		this.session = connection;
	}

	public abstract RowSet execute() throws Exception;

	public void validate() throws Exception
	{
	}

	protected ResultCursor createCursor()
	{
		return new ResultCursor();
	}

	protected SqlStatement parse(ResultCursor cursor, ResultRequest request) throws ApiException
	{
		return cursor.parse(request);
	}

	protected void resetSchemaCache() throws ApiException
	{
		SheetsUtil.resetMetadataCache(connection);
	}

	/**
	 * Refuses an operation that changes the data (level 1) on a read-only connection (Readonly).
	 */
	protected void checkPermission(int level, String operation) throws ApiException
	{
		if (level > 0 && connection.getBoolean("Readonly", false))
		{
			throw ErrorFactory.sqlError("{0} is not allowed: the connection is read-only.", operation);
		}
	}
}

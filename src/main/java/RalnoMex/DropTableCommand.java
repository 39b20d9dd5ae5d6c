package RalnoMex;

//
// Implementation of the 'DROP TABLE' statement
//

class DropTableCommand extends BaseStatement
{

	@Override
	public RowSet execute() throws Exception
	{
		RowSet _req;

		// Build the query request
		ResultRequest _res = new ResultRequest(sql, parameters, null, null);

		// Build the statement object
		ResultCursor _cur = createCursor();

		// Parse the statement
		statement = parse(_cur, _res);

		// Build the request for the server
		_req = _cur.execute(statement, session, options);

		// Check the options
		if (connection.getBoolean(ConnectionProperty.ResetSchemaCacheOnDDL,
					 false))
		{
			try
			{
				resetSchemaCache();
			}
			catch (Exception exz)
			{
				connection.log(
					3,
					MessageKeys.STATEMENT,
					"Resetting cache in DROP TABLE statement is failed. Error: " +
					StringUtils.getMessage(exz));
			}
		}

		// Return the request
		return _req;
	}

	@Override
	public void validate() throws Exception
	{
		super.validate();
		if (requiresPermission)
		{
			checkPermission(1, "DROP");
		}
	}
};

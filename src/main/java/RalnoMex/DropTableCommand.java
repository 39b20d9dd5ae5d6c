package RalnoMex;

//
// Implementation of the 'DROP TABLE' statement
//

class DropTableCommand extends BaseStatement
{

	/**
	 * The drop runs first. Only after it succeeds is the schema cache optionally reset.
	 */
	@Override
	public RowSet execute() throws Exception
	{
		RowSet result;

		// Build the query request
		ResultRequest request = new ResultRequest(sql, parameters, null, null);

		// Build the statement object
		ResultCursor cursor = createCursor();

		// Parse the statement
		statement = parse(cursor, request);

		// Build the request for the server
		result = cursor.execute(statement, session, options);

		// Check the options
		if (connection.getBoolean(ConnectionProperty.ResetSchemaCacheOnDDL,
					 false))
		{
			// A failed cache reset is only logged at level 3. The table is already dropped, so the
			// drop result is still returned.
			try
			{
				resetSchemaCache();
			}
			catch (Exception ex)
			{
				connection.log(
					3,
					MessageKeys.STATEMENT,
					"Resetting cache in DROP TABLE statement is failed. Error: " +
					StringUtils.getMessage(ex));
			}
		}

		// Return the request
		return result;
	}

	@Override
	public void validate() throws Exception
	{
		super.validate();
		// The DROP permission is checked only when requiresPermission is set, after the base
		// validation.
		if (requiresPermission)
		{
			checkPermission(1, "DROP");
		}
	}
};

package RalnoMex;

/**
 * The query an operation serves: the parsed statement that the operation's table takes part in.
 */
public class QueryState
{
	private SqlStatement statement;
	private Object[] parameters = new Object[0];

	public QueryState(SqlStatement statement)
	{
		this.statement = statement;
	}

	public QueryState(SqlStatement statement, Object[] parameters)
	{
		this.statement = statement;
		this.parameters = parameters;
	}

	/**
	 * The values given for the statement's ? parameters.
	 */
	public Object[] getParameters()
	{
		return parameters;
	}

	public SqlStatement getStatement()
	{
		return statement;
	}

	/**
	 * The query that gives the rows of an INSERT ... SELECT.
	 */
	public QueryState getQuery()
	{
		return new QueryState(statement.getSource(), parameters);
	}

	/**
	 * The SELECT of the query, with its list of columns.
	 */
	public SqlStatement getSelect()
	{
		return statement;
	}

	/**
	 * The table the query reads, with its options (getOptions).
	 */
	public SqlStatement getSource()
	{
		return statement;
	}

	/**
	 * The WHERE condition as it was written, or null.
	 */
	public String getCriteria()
	{
		return statement.getCriteria();
	}

	public StatementType getType()
	{
		return statement.getType();
	}

	/**
	 * True when the statement reads no table.
	 */
	public boolean isSimpleQuery()
	{
		return statement.getTable() == null;
	}

	public SqlStatement getUpdateClause()
	{
		return statement;
	}

	public SqlStatement getDeleteClause()
	{
		return statement;
	}

	public SqlStatement getInsertClause()
	{
		return statement;
	}

	public SqlStatement getLimit()
	{
		return statement;
	}
}

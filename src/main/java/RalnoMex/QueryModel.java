package RalnoMex;

/**
 * The rows a statement acts on, as a query: a SELECT of their keys with the statement's condition,
 * and the values of its parameters.
 */
public class QueryModel
{
	private SqlStatement select;
	private Object[] parameters;

	public QueryModel(SqlStatement select, Object[] parameters)
	{
		this.select = select;
		this.parameters = parameters;
	}

	public SqlStatement getSelect()
	{
		return select;
	}

	public Object[] getParameters()
	{
		return parameters;
	}
}

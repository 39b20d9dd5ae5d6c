package RalnoMex;

import java.sql.Statement;

/**
 * A request for the rows of a SQL text: the text, its parameters, the JDBC statement its rows are for and
 * the operation it runs in (either may be null).
 */
public class ResultRequest
{
	private String sql;
	private Object[] parameters;
	private Statement statement;
	private RequestContext context;

	public ResultRequest(String sql, Object[] parameters, Statement statement, RequestContext context)
	{
		this.sql = sql;
		this.parameters = parameters;
		this.statement = statement;
		this.context = context;
	}

	public String getSql()
	{
		return sql;
	}

	public Object[] getParameters()
	{
		return parameters;
	}
}

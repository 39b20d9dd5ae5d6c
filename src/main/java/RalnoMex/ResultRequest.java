package RalnoMex;

import java.sql.Statement;

import com.google.gson.JsonElement;

/**
 * A request for rows: of a SQL text (its parameters, the JDBC statement its rows are for), or of the
 * replies of the requests an operation sends in a context (PagedResultRequest reads them; a request of
 * SQL takes no reply).
 */
public class ResultRequest implements UploadListener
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

	@Override
	public void handle(HttpRequest request, JsonElement reply) throws ApiException
	{
	}
}

package RalnoMex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Compiles a query on a server's table into a request: build walks the select list (collectFields),
 * the WHERE (compileFilter, when canHandleFilter takes it) and ORDER BY (addOrderBy), then lets the
 * request make its URL (buildRequest) and check it (finishRequest). What the request cannot send is kept
 * in unsupported; the engine still applies the whole query to the rows.
 */
public abstract class BaseRequest
{
	protected SqlStatement query;
	protected StatementType statementType;
	protected String url;
	protected Hashtable<String, Parameter> parameters = new Hashtable<String, Parameter>();
	protected ArrayList<UnsupportedClause> unsupported = new ArrayList<UnsupportedClause>();

	public BaseRequest(SqlStatement query, ColumnSet catalog)
	{
		this.query = query;
		this.statementType = query.getType();
	}

	public void build() throws ApiException
	{
		collectFields();
		Condition condition = query.getCondition();
		if (condition != null && canHandleFilter(condition))
		{
			compileFilter(condition, new ArrayList<Parameter>(), false);
		}
		for (OrderByItem item : query.getOrderBy())
		{
			addOrderBy(item);
		}
		buildRequest();
		finishRequest();
	}

	protected abstract void buildRequest() throws ApiException;

	protected void finishRequest() throws ApiException
	{
	}

	public void addParameter(Parameter param) throws ApiException
	{
		parameters.put(param.getName(), param);
	}

	/**
	 * Sends the condition with the request when it can; false when it cannot.
	 */
	public boolean compileFilter(Identifier filter, ArrayList<Parameter> parameters, boolean negated) throws ApiException
	{
		unsupported.add(new UnsupportedClause(filter, ClauseType.Where));
		return false;
	}

	public void collectFields() throws ApiException
	{
		for (SelectColumn column : query.getColumns())
		{
			collectSelectField(column);
		}
	}

	/**
	 * True when the item of the select list is a column the request can ask for.
	 */
	public boolean collectSelectField(SelectColumn column)
	{
		return column instanceof ColumnReference && !(column instanceof RowIdReference);
	}

	public boolean addOrderBy(OrderByItem item)
	{
		return true;
	}

	public boolean canHandleFilter(Identifier filter)
	{
		return true;
	}
}

package RalnoMex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * What an operation runs in: the shared attributes (the connection, the query), the input item,
 * and where its rows go (a Sheet, or a list the caller reads).
 */
public class RequestContext
{
	private Hashtable<String, Object> attributes;
	private ResponseBuilder input;
	private Sheet sink;
	private Vector<ResponseBuilder> rows = new Vector<ResponseBuilder>();
	private ResponseBuilder current = new ResponseBuilder();

	public RequestContext(ConnectionConfig connection, ResponseBuilder input)
	{
		this.attributes = new Hashtable<String, Object>();
		this.attributes.put("connection", connection);
		this.input = input;
	}

	private RequestContext(Hashtable<String, Object> attributes, ResponseBuilder input, Sheet sink)
	{
		this.attributes = attributes;
		this.input = input;
		this.sink = sink;
	}

	public Object getAttribute(String name)
	{
		return attributes.get(name);
	}

	public Object getObject(String name)
	{
		return getAttribute(name);
	}

	public void setAttribute(String name, Object value)
	{
		if (value == null)
		{
			attributes.remove(name);
		}
		else
		{
			attributes.put(name, value);
		}
	}

	public ResponseBuilder getInput()
	{
		return input;
	}

	public String getParameter(String name)
	{
		return input.get(name);
	}

	public String getInput(String name)
	{
		return input.get(name);
	}

	public String getProperty(String name)
	{
		return input.get(name);
	}

	public ResponseBuilder createBuilder()
	{
		return new ResponseBuilder();
	}

	/**
	 * Sets a value of the row being built; addRow gives it.
	 */
	public void setValue(String name, String value)
	{
		current.set(name, value);
	}

	public void addRow() throws ApiException
	{
		ResponseBuilder row = current;
		current = new ResponseBuilder();
		push(row);
	}

	/**
	 * The row being built, as a response record is read into it.
	 */
	public ResponseBuilder getResponse()
	{
		return current;
	}

	/**
	 * Gives a copy of the row being built; its values stay for the next row.
	 */
	public void emitRow() throws ApiException
	{
		push(current.copy());
	}

	/**
	 * Gives the row being built, when it holds a value.
	 */
	public void finish() throws ApiException
	{
		if (!current.getValues().isEmpty())
		{
			addRow();
		}
	}

	public void push(ResponseBuilder row) throws ApiException
	{
		if (sink != null)
		{
			sink.onResponse(row);
		}
		else
		{
			rows.addElement(row);
		}
	}

	public ResponseBuilder[] getRows()
	{
		return rows.toArray(new ResponseBuilder[rows.size()]);
	}

	/**
	 * Runs an operation on the item; its rows go to the sheet, or to this context's rows when the sheet is null.
	 */
	public void execute(Handler handler, ResponseBuilder item, Sheet sheet) throws ApiException
	{
		handler.execute(new RequestContext(attributes, item, sheet != null ? sheet : new Sheet()
		{
			@Override
			public void onResponse(ResponseBuilder row) throws ApiException
			{
				push(row);
			}
		}));
	}

	/**
	 * Runs an operation on the item and gives all its rows.
	 */
	public ResponseBuilder[] fetchAll(Handler handler, ResponseBuilder item) throws ApiException
	{
		RequestContext child = new RequestContext(attributes, item, null);
		handler.execute(child);
		return child.getRows();
	}
}

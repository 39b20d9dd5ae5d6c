package RalnoMex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import com.google.gson.JsonElement;

/**
 * Reads the JSON replies of an operation's requests into the context's response record, one record for
 * each element at the first of its paths the reply holds (/json/files; the whole reply when none is
 * set): its fields, the columns of the element map (path to column) and of the aggregate map (the values
 * at a path joined with commas), and, when paged, NextPageToken. The result data (a listener) then reads
 * the record; a record it has not marked parsed and left with values is given as a row. An error of the
 * listener is kept in error.
 */
public class PagedResultRequest extends ResultRequest
{
	public static final int DEFAULT_MODE = 0;

	private RequestContext context;
	private ResponseListener resultData;
	private Hashtable elementMap = new Hashtable();
	private Hashtable aggregateMap = new Hashtable();
	private ArrayList<String> paths = new ArrayList<String>();
	private String nextPageTokenPath;
	private boolean paged;
	private int mode = DEFAULT_MODE;
	public ApiException error;

	public PagedResultRequest(RequestContext context)
	{
		super(null, null, null, context);
		this.context = context;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setNextPageTokenPath(String nextPageTokenPath)
	{
		this.nextPageTokenPath = nextPageTokenPath;
	}

	public void setPaged(boolean paged)
	{
		this.paged = paged;
	}

	public void setResultData(ResponseListener resultData)
	{
		this.resultData = resultData;
	}

	public void setElementMap(Hashtable elementMap)
	{
		this.elementMap = elementMap;
	}

	public void setAggregateMap(Hashtable aggregateMap)
	{
		this.aggregateMap = aggregateMap;
	}

	public void setPaths(ArrayList<String> paths)
	{
		this.paths = paths;
	}

	@Override
	public void handle(HttpRequest request, JsonElement reply) throws ApiException
	{
		ResponseBuilder item = new ResponseBuilder();
		for (String path : paths)
		{
			if (item.get("repeatelementxpath") == null && HttpRequest.find(reply, HttpRequest.segments(path), 0) != null)
			{
				item.set("repeatelementxpath", path);
			}
		}
		Enumeration names = elementMap.keys();
		while (names.hasMoreElements())
		{
			String path = (String) names.nextElement();
			item.set("xpath:" + elementMap.get(path), path.startsWith("/") ? path : "/" + path);
		}
		if (paged)
		{
			item.set("xpath:NextPageToken", nextPageTokenPath);
		}
		for (ResponseBuilder record : request.toRows(reply, item))
		{
			ResponseBuilder response = context.getResponse();
			response.getValues().clear();
			response.setParsed(false);
			for (String name : record.getNames())
			{
				response.set(name, record.get(name));
			}
			names = aggregateMap.keys();
			while (names.hasMoreElements())
			{
				String path = (String) names.nextElement();
				response.set((String) aggregateMap.get(path), HttpRequest.join(reply, path));
			}
			try
			{
				if (resultData != null)
				{
					resultData.processResponse(context);
				}
				if (!context.getResponse().isParsed() && !context.getResponse().getValues().isEmpty())
				{
					context.emitRow();
					context.getResponse().getValues().clear();
				}
			}
			catch (ApiException ex)
			{
				error = ex;
			}
		}
	}
}

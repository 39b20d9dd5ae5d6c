package RalnoMex;

import java.util.Enumeration;
import java.util.Hashtable;

import com.google.gson.JsonElement;

/**
 * Makes the context's response record of a JSON reply: each path of the path map (json/a/b) gives the
 * field it is mapped to. The listener then reads the record; a record it has not marked parsed is given
 * as the one row. An error of the listener is kept in error.
 */
public class JsonResponseHandler
{
	private RequestContext context;
	private ResponseListener listener;
	private Hashtable pathMap = new Hashtable();
	private String rootPath;
	public ApiException error;

	public JsonResponseHandler(RequestContext context)
	{
		this.context = context;
	}

	public void setListener(ResponseListener listener)
	{
		this.listener = listener;
	}

	public void setPathMap(Hashtable pathMap)
	{
		this.pathMap = pathMap;
	}

	public void setRootPath(String rootPath)
	{
		this.rootPath = rootPath;
	}

	public void handle(HttpRequest request, JsonElement reply) throws ApiException
	{
		ResponseBuilder item = new ResponseBuilder();
		item.set("repeatelementxpath", rootPath);
		Enumeration paths = pathMap.keys();
		while (paths.hasMoreElements())
		{
			String path = (String) paths.nextElement();
			item.set("xpath:" + pathMap.get(path), path.startsWith("/") ? path : "/" + path);
		}
		for (ResponseBuilder record : request.toRows(reply, item))
		{
			ResponseBuilder response = context.getResponse();
			for (String name : record.getNames())
			{
				response.set(name, record.get(name));
			}
			try
			{
				if (listener != null)
				{
					listener.processResponse(context);
				}
				if (!response.isParsed())
				{
					context.emitRow();
				}
			}
			catch (ApiException ex)
			{
				error = ex;
			}
		}
	}
}

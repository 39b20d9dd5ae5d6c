package RalnoMex;

import com.google.gson.JsonElement;

/**
 * Sends a request and hands its JSON reply to a reader (a PagedResultRequest, or none); setPayload makes it a
 * POST with that body; transfer sends it for its raw reply (HttpRequest.setOutput).
 */
public class RequestDispatcher
{
	private HttpRequest request;
	private ResultRequest handler;
	private HttpResponse lastResponse = new HttpResponse(0);

	public RequestDispatcher(HttpRequest request, ResultRequest handler)
	{
		this.request = request;
		this.handler = handler;
	}

	public void setPayload(String payload)
	{
		request.getItem().set("postdata", payload);
		request.getItem().set("requesttype", "POST");
	}

	public void send() throws ApiException
	{
		JsonElement reply = transfer();
		if (handler != null)
		{
			handler.handle(request, reply);
		}
	}

	public JsonElement transfer() throws ApiException
	{
		try
		{
			return request.send();
		}
		finally
		{
			lastResponse = new HttpResponse(request.getStatusCode());
		}
	}

	public HttpResponse getLastResponse()
	{
		return lastResponse;
	}
}

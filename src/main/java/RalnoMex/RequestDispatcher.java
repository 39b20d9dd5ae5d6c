package RalnoMex;

/**
 * Sends a request with its payload (POST) and hands the JSON reply to a JsonResponseHandler.
 */
public class RequestDispatcher
{
	private HttpRequest request;
	private JsonResponseHandler handler;
	private HttpResponse lastResponse = new HttpResponse(0);

	public RequestDispatcher(HttpRequest request, JsonResponseHandler handler)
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
		try
		{
			handler.handle(request, request.send());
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

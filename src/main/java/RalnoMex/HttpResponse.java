package RalnoMex;

/**
 * What is known of the reply to a request a dispatcher sent.
 */
public class HttpResponse
{
	private int statusCode;

	public HttpResponse(int statusCode)
	{
		this.statusCode = statusCode;
	}

	/**
	 * The HTTP status, 0 when no reply came (the request failed or timed out).
	 */
	public int getStatusCode()
	{
		return statusCode;
	}
}

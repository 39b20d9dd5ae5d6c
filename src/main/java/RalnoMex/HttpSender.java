/*
 * Holds one pending GET URL set through setUrl and sends it on send, logging connection errors
 * instead of throwing. The URL is then cleared, so further send calls do nothing until setUrl runs
 * again.
 */
package RalnoMex;

public class HttpSender implements HttpSetup
{
	private String url;

	public HttpSender()
	{
	}

	@Override
	public void setUrl(String host, int port, String query, boolean secure)
	{
		StringBuilder r = new StringBuilder();
		if (secure)
			r.append("https://");
		else
			r.append("http://");
		r.append(host).append(":").append(port).append("?").append(query);
		url = r.toString();
	}

	public void send()
	{
		if (!StringUtils.isNullOrEmpty(url))
		{
			HttpConnection request = new HttpConnection();
			request.config("DetectThreadInterrupt=true");
			try
			{
				request.get(url);
			}
			catch (HttpConnectionException ex)
			{
				ErrorLogger.logError(ex);
			}
			url = null;
		}
	}
}

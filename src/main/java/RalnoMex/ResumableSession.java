package RalnoMex;

import com.google.gson.JsonElement;

/**
 * A request of Drive's resumable upload: usePost or usePatch starts a session (a new file, or new
 * content for a file) with the request's JSON body and keeps its URL (getUploadUrl); a request made
 * with setContent sends bytes to that URL (send), and tells whether the upload is not complete yet
 * (308, with the Range received). A JSON reply goes to the listener.
 */
public class ResumableSession
{
	private HttpRequest request;
	private UploadListener listener;
	private String uploadUrl;
	private byte[] content;

	public ResumableSession(HttpRequest request, UploadListener listener)
	{
		this.request = request;
		this.listener = listener;
	}

	public void setBody(String body)
	{
		request.getItem().set("postdata", body);
	}

	public void usePost() throws ApiException
	{
		start("POST");
	}

	public void usePatch() throws ApiException
	{
		start("PATCH");
	}

	private void start(String method) throws ApiException
	{
		request.getItem().set("requesttype", method);
		reply(request.send());
		uploadUrl = request.getResponseHeader("Location");
	}

	public String getUploadUrl()
	{
		return uploadUrl;
	}

	public void setContent(byte[] content)
	{
		this.content = content;
	}

	/**
	 * Sends the content to the session (PUT).
	 */
	public void send() throws ApiException
	{
		request.getItem().set("requesttype", "PUT");
		request.setContent(content);
		reply(request.send());
	}

	private void reply(JsonElement reply) throws ApiException
	{
		if (reply.isJsonObject())
		{
			listener.handle(request, reply);
		}
	}

	public boolean isResumeIncomplete()
	{
		return request.getStatusCode() == 308;
	}

	public String getRangeHeader()
	{
		return request.getResponseHeader("Range");
	}

	/**
	 * Lets the session go: its content and URL are forgotten.
	 */
	public void close()
	{
		content = null;
		uploadUrl = null;
	}
}

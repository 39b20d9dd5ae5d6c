package RalnoMex;

import com.google.gson.JsonElement;

/**
 * Takes the JSON reply to a request of an upload (ResumableSession).
 */
public interface UploadListener
{
	void handle(HttpRequest request, JsonElement reply) throws ApiException;
}

package RalnoMex;

/**
 * Reads the record a JsonResponseHandler made of a reply (the context's response) and gives its rows.
 */
public interface ResponseListener
{
	void processResponse(RequestContext context) throws ApiException;
}

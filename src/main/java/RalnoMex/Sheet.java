package RalnoMex;

/**
 * Takes the rows an operation gives, one at a time.
 */
public interface Sheet
{
	void onResponse(ResponseBuilder row) throws ApiException;
}

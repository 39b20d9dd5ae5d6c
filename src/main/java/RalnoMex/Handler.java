package RalnoMex;

/**
 * An operation: reads its inputs from the context's item and gives its rows to the context.
 */
public interface Handler
{
	void execute(RequestContext context) throws ApiException;

	default String getName()
	{
		return null;
	}
}

package RalnoMex;

/**
 * A step a request runs on each record of a sheet's values: configure before the reply is read,
 * mapColumns and processRow for each record, handleResult at the end.
 */
public abstract class ResponseBase
{
	private boolean failed;

	public void configure(RequestContext context) throws ApiException
	{
	}

	protected void onInit()
	{
	}

	public void mapColumns(ResponseBuilder response) throws ApiException
	{
	}

	public void processRow(ResponseBuilder response) throws ApiException
	{
	}

	public boolean isHeaderless()
	{
		return false;
	}

	/**
	 * @param errorCode the HTTP status of an error reply, 0 for a good one.
	 * @param relax true when an error may be let pass.
	 */
	public void handleResult(int errorCode, boolean relax, CommandResult result) throws ApiException
	{
	}

	/**
	 * Makes the request fail with the error of its reply.
	 */
	protected void onFailure()
	{
		failed = true;
	}

	public boolean isFailed()
	{
		return failed;
	}
}

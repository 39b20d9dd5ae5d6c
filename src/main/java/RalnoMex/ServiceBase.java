package RalnoMex;

/**
 * A service: initialize gives it the context it runs in, startService starts it.
 */
public abstract class ServiceBase
{
	protected DefaultService service;
	protected RequestContext context;

	public ServiceBase() throws ApiException
	{
	}

	public void initialize(RequestContext context) throws ApiException
	{
		this.context = context;
	}

	public abstract void startService() throws ApiException;
}

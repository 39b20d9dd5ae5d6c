/*
 * initialize creates a DefaultService only if none exists, before base setup; startService uses
 * it, so initialize must run first.
 */
package RalnoMex;

public class ServiceStarter extends ServiceBase
{
	public ServiceStarter() throws ApiException
	{
	}

	@Override
	public void initialize(RequestContext context) throws ApiException
	{
		if (service == null)
			service = new DefaultService(context);
		super.initialize(context);
	}

	@Override
	public void startService() throws ApiException
	{
		service.start(context);
	}
}

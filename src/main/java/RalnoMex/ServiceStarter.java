package RalnoMex;

public class ServiceStarter extends ServiceBase
{
	public ServiceStarter() throws ServiceException
	{
	}

	@Override
	public void initialize(ExecutionContext context) throws ServiceException
	{
		if (service == null)
			service = new DefaultService(context);
		super.initialize(context);
	}

	@Override
	public void startService() throws ServiceException
	{
		service.start(context);
	}
}

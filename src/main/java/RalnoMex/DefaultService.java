package RalnoMex;

/**
 * The service that runs the operation its context names in the attribute "op" (an op of ScriptRunner's
 * table, as googlesheetsadoListTables); the operation's rows go to the context it is started with.
 */
public class DefaultService
{
	private Handler operation;

	public DefaultService(RequestContext context) throws ApiException
	{
		Object name = context.getAttribute("op");
		if (name == null)
		{
			throw ErrorFactory.newError("The context names no operation (attribute op).");
		}
		operation = ScriptRunner.createOperation(name.toString());
	}

	public void start(RequestContext context) throws ApiException
	{
		operation.execute(context);
	}
}

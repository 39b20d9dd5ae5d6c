package RalnoMex;

/**
 * Lists the shared drives (drives.list) the user can see: a row a drive with its id and name.
 */
public class DriveListQuery implements Handler
{
	@Override
	public void execute(RequestContext context) throws ApiException
	{
		ResponseBuilder item = context.getInput().copy();
		item.set("url", "https://www.googleapis.com/drive/v3/drives?pageSize=100");
		item.set("requesttype", "GET");
		item.set("repeatelementxpath", "/json/drives");
		context.execute(new HttpRequest(), item, null);
	}
}

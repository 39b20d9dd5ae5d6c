package RalnoMex;

/**
 * Sends the content of an upload's current session; when it fails the upload is cancelled.
 */
public class SessionRunner
{
	private ConnectionConfig connection;
	private UploadFile owner;

	public SessionRunner(ConnectionConfig connection, UploadFile owner)
	{
		this.connection = connection;
		this.owner = owner;
	}

	/**
	 * @param close true to let the session go once its content is sent.
	 */
	public void run(boolean close) throws ApiException
	{
		try
		{
			owner.session.send();
		}
		catch (ApiException ex)
		{
			try
			{
				owner.cancel();
			}
			catch (Exception cancel)
			{
				ex.addSuppressed(cancel);
			}
			throw ex;
		}
		if (close)
		{
			owner.session.close();
		}
	}
}

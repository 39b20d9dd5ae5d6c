/*
 * Forwards status, warning, error, stdout and stderr callbacks to a ChannelListener when the
 * target implements that interface. Reading the "CommandHasExited" property reports the exited
 * flag, and reading "CloseStdIn" closes input, then blocks until the process exits.
 */
package RalnoMex;

/**
 * A channel that executes a command and passes its status and output to a listener.
 */
public class ShellChannel extends ChannelBase
{
	public ShellChannel(Object target, Object host)
	{
		super(target, host);
		// A target that is not a listener leaves listener null, so every callback does nothing.
		if (target instanceof ChannelListener)
		{
			listener = (ChannelListener)target;
		}

		setReadStdout(true);
		setReadStderr(true);

		inputPending = false;
		autoClose = false;
	}
	
	private ChannelListener listener = null;
	
	/**
	* Closes the channel.
	*/
	@Override
	public void closeChannel()
	{
		super.closeChannel();
		inputPending = false;
	}
	
	@Override
	public void setTarget(Object target)
	{
		if (target instanceof ChannelListener)
		{
			listener = (ChannelListener)target;
		}

		// A target that is not a listener keeps the previous listener rather than clearing it.
		super.setTarget(target);
	}
	
	@Override
	protected String getProperty(PropertyAccessor accessor)
	{
		if (accessor.hasName("CommandHasExited"))
			return exited ? "true" : "false";

		if (accessor.hasName("CloseStdIn"))
		{
			try
			{
				// The finally block makes waitForExit run even if closeInput throws.
				closeInput();
			}
			finally
			{
				waitForExit();
			}
			
			return "";
		}
		
		return super.getProperty(accessor);
	}
	
	private void waitForExit()
	{
		synchronized(stateLock)
		{
			// Exited is re-checked after each wait; a disconnect first drops the pending operation
			// and throws code 1001.
			while(!exited)
			{
				waitForData();
				if (exited)
					break;

				if (!isConnected())
				{
					pendingOperation = null;
					throw new ParseException(1001, "Command execution failed: server disconnected before the process exited.");
				}
			}

			try
			{
				// A failure while finishing is reported through onError instead of thrown, and the
				// operation is cleared either way.
				if (pendingOperation != null)
					pendingOperation.finish();				
			}
			catch(ParseException ex)
			{
				onError(ex.getCode(), ex.getMessage());
			}
			finally
			{
				pendingOperation = null;
			}
		}
	}
    
    @Override
    public void onStatus(int statusCode, String statusText)
    {
    	if (listener != null)
    		listener.onStatus(statusCode, statusText);
    }

    @Override
    public void onWarning(int statusCode, String statusText)
    {
    	if (listener != null)
    		listener.onWarning(statusCode, statusText);
    }
    
    @Override
    public void onError(int statusCode, String statusText)
    {
    	if (listener != null)
    		listener.onError(statusCode, statusText);
    }

	@Override
	public void onStdout(byte[] data)
	{
		if (listener != null)
			listener.onStdout(data);
	}

	@Override
	public void onStderr(byte[] data)
	{
		if (listener != null)
			listener.onStderr(data);
	}

}

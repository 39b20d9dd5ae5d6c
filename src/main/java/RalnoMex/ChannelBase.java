package RalnoMex;

/**
 * An SSH exec component. connect logs in to an SSH server (an SshSession, on Apache MINA SSHD's client);
 * execute runs a command on a new session channel (an SshChannelSession: a pty is asked for first when the
 * channel's ptyEnabled is on, as it is by default). What the command writes comes to onStdout and onStderr
 * (when ReadStdout / ReadStderr are on), and getExitStatus gives its exit status once it has exited. With
 * autoClose on, execute closes the command's input and waits until the command has exited; with it off,
 * execute returns once the command is started: send writes to the command's input, closeInput ends it and
 * closeChannel ends the channel.
 */
public class ChannelBase
{
	protected Object target;
	protected Object owner;
	protected boolean inputPending = false;
	protected boolean autoClose = true;
	protected volatile boolean exited = false;
	protected Object stateLock = new Object();
	protected BaseChannel pendingOperation = null;

	private boolean readStdout = true;
	private boolean readStderr = true;
	private SshSession session = null;
	private SshChannelSession channel = null;
	private ChannelStream stream = null;

	public ChannelBase(Object target, Object owner)
	{
		this.target = target;
		this.owner = owner;
	}

	public void setTarget(Object target)
	{
		this.target = target;
	}

	public void setReadStdout(boolean readStdout)
	{
		this.readStdout = readStdout;
	}

	public void setReadStderr(boolean readStderr)
	{
		this.readStderr = readStderr;
	}

	/**
	 * Connects to host:port and logs in as user with the password.
	 */
	public void connect(String host, int port, String user, String password) throws ParseException
	{
		disconnect();
		session = new SshSession(this);
		session.connect(host, port, user, password);
		onStatus(0, "Logged in to " + host + ":" + port + " as " + user + ".");
	}

	public void disconnect()
	{
		if (session != null)
			session.disconnect();
		session = null;
	}

	public boolean isConnected()
	{
		return session != null && session.isConnected();
	}

	/**
	 * Runs the command (see the class).
	 */
	public void execute(String command) throws ParseException
	{
		if (!isConnected())
			throw new ParseException(107, "Not connected.");
		SshChannelSession next = new SshChannelSession("exec");
		next.setCommand(command);
		ChannelStream opened = new ChannelStream(session, next.getName(), "session");
		exited = false;
		session.openChannel(opened, next);
		channel = next;
		stream = opened;
		pendingOperation = next;
		inputPending = true;

		ByteWriter message;
		if (next.isPtyEnabled())
		{
			message = SshMessages.newMessage((byte) 98);
			message.writeInt(opened.getRemoteId());
			message.writeString("pty-req");
			message.writeByte(0);
			message.writeString(next.getTerminalType());
			message.writeInt(next.getTerminalColumns());
			message.writeInt(next.getTerminalRows());
			message.writeInt(0);
			message.writeInt(0);
			message.writeBlock(next.getTerminalModes());
			opened.sendMessage(message);
		}
		message = SshMessages.newMessage((byte) 98);
		message.writeInt(opened.getRemoteId());
		message.writeString("exec");
		message.writeByte(1);
		message.writeString(next.getCommandText(), next.getEncoding());
		opened.sendMessage(message);

		if (autoClose)
		{
			closeInput();
			synchronized (stateLock)
			{
				while (!exited)
				{
					if (!isConnected())
						throw new ParseException(1001, "Command execution failed: server disconnected before the process exited.");
					waitForData();
				}
			}
			next.finish();
			pendingOperation = null;
		}
	}

	/**
	 * Writes the data to the command's input.
	 */
	public void send(byte[] data) throws ParseException
	{
		if (!inputPending)
			throw new ParseException(1004, "The command's input is closed.");
		stream.write(data);
	}

	/**
	 * Ends the command's input (an EOF on the channel).
	 */
	public void closeInput()
	{
		if (stream != null)
			stream.sendEof();
		inputPending = false;
	}

	/**
	 * Ends the channel (its CLOSE is sent).
	 */
	public void closeChannel()
	{
		if (channel != null)
			channel.finish();
	}

	/**
	 * The exit status of the last command, once it has exited.
	 */
	public int getExitStatus()
	{
		return (channel == null) ? 0 : channel.getExitStatus();
	}

	/**
	 * Reads ("name") or sets ("name=value") a config setting; gives the value read, or "".
	 */
	public String config(String request) throws ParseException
	{
		return getProperty(new PropertyAccessor(request));
	}

	/**
	 * The settings a component does not know read as "" and are not kept.
	 */
	protected String getProperty(PropertyAccessor accessor)
	{
		return "";
	}

	/**
	 * Waits (holding stateLock) until the channel's next data or end, or a second at most.
	 */
	protected void waitForData()
	{
		synchronized (stateLock)
		{
			try
			{
				stateLock.wait(1000);
			}
			catch (InterruptedException e)
			{
				throw new ParseException(e);
			}
		}
	}

	void channelOutput(byte[] data, boolean stderr)
	{
		if (stderr ? readStderr : readStdout)
		{
			if (stderr)
				onStderr(data);
			else
				onStdout(data);
		}
		synchronized (stateLock)
		{
			stateLock.notifyAll();
		}
	}

	void channelClosed(BaseChannel closed)
	{
		if (closed == null || closed != channel)
			return;
		synchronized (stateLock)
		{
			exited = true;
			stateLock.notifyAll();
		}
		onStatus(channel.getExitStatus(), "The command has exited with status " + channel.getExitStatus() + ".");
	}

	public void onStatus(int statusCode, String statusText)
	{
	}

	public void onWarning(int statusCode, String statusText)
	{
	}

	public void onError(int statusCode, String statusText)
	{
	}

	public void onStdout(byte[] data)
	{
	}

	public void onStderr(byte[] data)
	{
	}
}

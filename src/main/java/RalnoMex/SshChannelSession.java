package RalnoMex;

import java.io.InputStream;

/**
 * Holds the state of a session channel. reset clears run results and command settings but keeps
 * the terminal settings.
 */
class SshChannelSession extends BaseChannel
{
	private boolean ptyEnabled = true;
	private String terminalType = "vt100";
	private int terminalColumns = 80;
	private int terminalRows = 24;
	private boolean ptyBinary = false;
	private byte[] terminalModes = DEFAULT_MODES;
	private boolean finished = false;
	private int exitStatus = 0;
	protected long bytesReceived = 0;
	private String commandText = "";
	private String lineSeparator = "\n";
	private String exitSignal = "";
	protected String encoding = "";
	protected InputStream stdin;

/**
 Creates a new instance of <code>SshChannelSession</code> with the specified
 identifier.
*/
  public SshChannelSession(String identifier)
  {
    super(identifier);
    stdin = null;
  }

	@Override
	public void reset()
	{
		finished = false;
		exitStatus = 0;
		bytesReceived = 0;
		localId = 0;
		commandText = "";
		lineSeparator = "\n";
		encoding = "";
		stdin = null;
	}

	@Override
	public void copyFrom(BaseChannel baseChannel)
	{
		// The argument must be an SshChannelSession. Run results are not copied, and stdin and
		// terminalModes are shared by reference.
		commandText = ((SshChannelSession)baseChannel).commandText;
		lineSeparator = ((SshChannelSession)baseChannel).lineSeparator;
		encoding = ((SshChannelSession)baseChannel).encoding;
		stdin = ((SshChannelSession)baseChannel).stdin;
		ptyEnabled = ((SshChannelSession)baseChannel).ptyEnabled;
		terminalType = ((SshChannelSession)baseChannel).terminalType;
		terminalColumns = ((SshChannelSession)baseChannel).terminalColumns;
		terminalRows = ((SshChannelSession)baseChannel).terminalRows;
		ptyBinary = ((SshChannelSession)baseChannel).ptyBinary;
		terminalModes = ((SshChannelSession)baseChannel).terminalModes;
	}

/**
 Sets the value of the "finished" property.
*/
	public void setFinished(boolean value)
	{
		finished = value;
	}

/**
 Sets the value of the "lineSeparator" property.
*/
	public void setLineSeparator(String value)
	{
		lineSeparator = value;
	}

/**
 Sets the value of the "encoding" property.
*/
	public void setEncoding(String value)
	{
		encoding = value;
	}

/**
 Sets the value of the "ptyEnabled" property.
*/
	public void setPtyEnabled(boolean value)
	{
		ptyEnabled = value;
	}

/**
 Sets the value of the "terminalType" property.
*/
	public void setTerminalType(String value)
	{
		terminalType = value;
	}

/**
 Sets the value of the "terminalColumns" property.
*/
	public void setTerminalColumns(int value)
	{
		terminalColumns = value;
	}

/**
 Sets the value of the "terminalRows" property.
*/
	public void setTerminalRows(int value)
	{
		terminalRows = value;
	}

/**
 Sets the value of the "ptyBinary" property.
*/
	public void setPtyBinary(boolean value)
	{
		ptyBinary = value;
	}

/**
 Sets the value of the "terminalModes" property.
*/
	public void setTerminalModes(byte[] value)
	{
		terminalModes = value;
	}

/**
 Returns the value of the "finished" property.
*/
  public boolean isFinished()
  {
    return finished;
  }

/**
 Returns the exit status reported by the remote endpoint, if known.
*/
  public int getExitStatus()
  {
    return exitStatus;
  }

/**
 Returns the value of the "commandText" property.
*/
  public String getCommandText()
  {
    return commandText;
  }

/**
 Returns the value of the "lineSeparator" property.
*/
  public String getLineSeparator()
  {
    return lineSeparator;
  }

/**
 Returns the value of the "encoding" property.
*/
  public String getEncoding()
  {
    return encoding;
  }

/**
 Returns the value of the "ptyEnabled" property.
*/
	public boolean isPtyEnabled()
	{
		return ptyEnabled;
	}

/**
 Returns the value of the "terminalType" property.
*/
	public String getTerminalType()
	{
		return terminalType;
	}

/**
 Returns the value of the "terminalColumns" property.
*/
	public int getTerminalColumns()
	{
		return terminalColumns;
	}

/**
 Returns the value of the "terminalRows" property.
*/
	public int getTerminalRows()
	{
		return terminalRows;
	}

/**
 Returns the value of the "ptyBinary" property.
*/
	public boolean isPtyBinary()
	{
		return ptyBinary;
	}

/**
 Returns the value of the "terminalModes" property.
*/
	public byte[] getTerminalModes()
	{
		return terminalModes;
	}

  public void setCommand(String text)
  {
    // The separator is appended when the command is set, so setLineSeparator must be called first.
    // An empty or null command is stored unchanged.
    if(!StringUtils.isEmpty(text) && !text.endsWith(lineSeparator))
      text = text + lineSeparator;
    commandText = text;
  }

  public void onStdout(byte[] buffer)
  {
    // Output is dropped when no session is attached.
    if(session != null)
      session.onStdout(sequence, this, buffer);
  }

  public void onStderr(byte[] buffer)
  {
    if(session != null)
      session.onStderr(sequence, this, buffer);
  }

  @Override
  public void onClose()
  {
    finished = true;
    // finished is set before the stream closes and finish runs.
    IoUtils.closeQuietly(stream);
    finish();
  }

  @Override
  public void onData(ByteWriter buffer)
  {
    onStdout(buffer.readBytes());
  }

  @Override
  public void onExtendedData(ByteWriter buffer)
  {
    int type = buffer.readInt();

    // Type 1 is stderr in the SSH connection protocol. Any other type is reported to the session
    // as an error.
    if(type == 0x00000001)
      onStderr(buffer.readBytes());
    else
      session.sendError(sequence, 304,"Unexpected channel extended data type: " + type + ".");
  }

  @Override
  public void onRequest(String requestType, ByteWriter buffer, boolean[] wantReply)
  {
    if(requestType.equals("exit-status"))
      exitStatus = buffer.readInt();
    else if(requestType.equals("exit-signal"))
    {
      exitSignal = buffer.readString("UTF8");
      // The remaining fields are read only to move past them.
      buffer.readBoolean();
      buffer.readField();
    }
    else if(session.isKeepAliveSupported() && requestType.equals("keepalive@openssh.com"))
    {
      // Keepalive requests get no reply, and only when the session supports them. Every other
      // request, known or not, asks for a reply.
      wantReply[0] = false;
      return;
    }

    wantReply[0] = true;
  }
}

package RalnoMex;

import java.io.Closeable;

/**
 * What a channel of an SshSession does with the messages that come for it (SshChannelSession: a session
 * channel's output, requests and end). SshSession.openChannel sets localId, session, sequence and stream;
 * the channel's ChannelStream keeps its windows and sends its EOF and CLOSE.
 */
class BaseChannel
{
	/**
	 * The terminal modes of a pty request: none (TTY_OP_END alone).
	 */
	static byte[] DEFAULT_MODES = new byte[] { 0 };

	protected String name;
	protected int localId = 0;
	protected SshSession session = null;
	protected long sequence = 0;

	/**
	 * The channel's place in the session's connection, given up (closed) when the channel has ended.
	 */
	protected Closeable stream = null;

	public BaseChannel(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void reset()
	{
	}

	/**
	 * Takes the settings of another channel of the same kind.
	 */
	public void copyFrom(BaseChannel baseChannel)
	{
	}

	/**
	 * The peer has closed the channel (its CHANNEL_CLOSE came).
	 */
	public void onClose()
	{
		IoUtils.closeQuietly(stream);
		finish();
	}

	/**
	 * CHANNEL_DATA came: the buffer is at its data (an SSH string).
	 */
	public void onData(ByteWriter buffer)
	{
	}

	/**
	 * CHANNEL_EXTENDED_DATA came: the buffer is at its data type (uint32), then the data (an SSH string).
	 */
	public void onExtendedData(ByteWriter buffer)
	{
	}

	/**
	 * A CHANNEL_REQUEST came: the buffer is at the request's own data. wantReply[0] tells whether the
	 * request succeeds (when the peer wants a reply, it gets SUCCESS or FAILURE).
	 */
	public void onRequest(String requestType, ByteWriter buffer, boolean[] wantReply)
	{
		wantReply[0] = false;
	}

	/**
	 * Ends the channel on this side: its CLOSE is sent (once).
	 */
	public void finish()
	{
		if (session != null)
			session.closeChannel(localId);
	}
}

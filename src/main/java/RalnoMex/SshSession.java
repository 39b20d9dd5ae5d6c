package RalnoMex;

import java.io.Closeable;
import java.io.IOException;
import java.net.SocketAddress;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.AbstractClientChannel;
import org.apache.sshd.client.config.hosts.KnownHostEntry;
import org.apache.sshd.client.keyverifier.KnownHostsServerKeyVerifier;
import org.apache.sshd.client.keyverifier.ServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.session.ConnectionService;
import org.apache.sshd.common.util.buffer.Buffer;

/**
 * An SSH connection and its channels. Apache MINA SSHD's client makes the connection: key exchange,
 * encryption, packets and the password login. The channel messages (RFC 4254: open, data, window adjust,
 * requests, EOF, close) are this class's and its channels' work: each channel is a ChannelStream (its
 * windows, the splitting of its data, its EOF and CLOSE) and, for a session channel, a BaseChannel that
 * reads its data and requests (SshChannelSession). A channel without a BaseChannel gets its data split
 * (ChannelStream.receiveDelimited or receiveAll) and each piece in ChannelStream.onMessage.
 * Data goes out as far as the peer's window for the channel allows; the rest waits, in order, until a
 * WINDOW_ADJUST makes room. The local window is given back (WINDOW_ADJUST) once half of it is used, unless
 * the channel is not readable (ChannelStream.setReadable(false)). The server's host key is checked against
 * ~/.ssh/known_hosts: another key recorded there for the host is refused; a host not there is taken (and not
 * recorded), and the owner gets a warning with its fingerprint.
 */
class SshSession
{
	private ChannelBase owner;
	private SshClient client = null;
	private ClientSession connection = null;
	private Hashtable links = new Hashtable();
	private Vector queue = new Vector();
	private int windowSize = 0x200000;
	private int packetSize = 0x8000;
	private int timeout = 60;

	public SshSession(ChannelBase owner)
	{
		this.owner = owner;
	}

	/**
	 * Connects to host:port and logs in as user with the password.
	 */
	public void connect(String host, int port, String user, String password) throws ParseException
	{
		client = SshClient.setUpDefaultClient();
		client.setServerKeyVerifier(new KnownHostsServerKeyVerifier(new ServerKeyVerifier() {
			public boolean verifyServerKey(ClientSession session, SocketAddress address, PublicKey key) {
				if (owner != null)
					owner.onWarning(0, "The host key of " + address + " (" + KeyUtils.getFingerPrint(key) + ") is not in known_hosts; it is taken without a check.");
				return true;
			}
		}, KnownHostEntry.getDefaultKnownHostsFile()) {
			protected KnownHostEntry updateKnownHostsFile(ClientSession session, SocketAddress address, PublicKey key, Path file,
				Collection<HostEntryPair> known) {
				return null;
			}
		});
		client.start();
		try
		{
			connection = client.connect(user, host, port).verify(timeout * 1000L).getSession();
			connection.addPasswordIdentity(password);
			connection.auth().verify(timeout * 1000L);
		}
		catch (IOException e)
		{
			disconnect();
			throw new ParseException(106, "Cannot log in to " + host + ":" + port + ": " + ParseException.describe(e));
		}
	}

	public void disconnect()
	{
		if (connection != null)
			connection.close(true);
		if (client != null)
			client.stop();
		connection = null;
		client = null;
		links.clear();
		queue.clear();
	}

	public boolean isConnected()
	{
		return connection != null && connection.isOpen();
	}

	/**
	 * Opens the channel of the stream's type; its messages go to the channel given (null: the stream's
	 * data is split and given to its onMessage). Waits for the peer's answer; a refusal is thrown.
	 */
	public void openChannel(ChannelStream stream, BaseChannel channel) throws ParseException
	{
		if (!isConnected())
			throw new ParseException(107, "Not connected.");
		final Link link = new Link(stream, channel);
		int id;
		try
		{
			id = (int) connection.getService(ConnectionService.class).registerChannel(link);
		}
		catch (IOException e)
		{
			throw new ParseException(e);
		}
		stream.setWindows(windowSize, windowSize, packetSize);
		stream.setSequence(id);
		if (channel != null)
		{
			channel.session = this;
			channel.localId = id;
			channel.sequence = id;
			channel.stream = new Closeable() {
				public void close() {
					link.close(true);
				}
			};
		}
		links.put(Integer.valueOf(id), link);

		ByteWriter message = SshMessages.newMessage((byte) 90);
		message.writeString(stream.getType());
		message.writeInt(id);
		message.writeInt(windowSize);
		message.writeInt(packetSize);
		send(message);

		long end = System.currentTimeMillis() + timeout * 1000L;
		synchronized (stream)
		{
			while (link.state == 0 && System.currentTimeMillis() < end)
			{
				try
				{
					stream.wait(100);
				}
				catch (InterruptedException e)
				{
					throw new ParseException(e);
				}
			}
		}
		if (link.state != 1)
		{
			links.remove(Integer.valueOf(id));
			link.close(true);
			throw new ParseException(1002, "The channel could not be opened: " + ((link.state == 0) ? "no answer." : link.failure));
		}
	}

	/**
	 * Sends the channel's CLOSE (once).
	 */
	public void closeChannel(int localId)
	{
		Link link = (Link) links.get(Integer.valueOf(localId));
		if (link != null)
			link.stream.sendClose();
	}

	/**
	 * Sends the message (its first byte is its type). A channel's EOF or CLOSE waits behind the channel's data
	 * that waits for the peer's window.
	 */
	public synchronized void send(ByteWriter message) throws ParseException
	{
		byte[] bytes = message.toByteArray();
		for (int i = queue.size() - 1; i >= 0 && (bytes[0] == 96 || bytes[0] == 97); i--)
		{
			Object[] waiting = (Object[]) queue.elementAt(i);
			if (waiting[1] instanceof byte[] && ((ChannelStream) waiting[0]).getRemoteId() == new ByteWriter(bytes, 1, 4).readInt())
			{
				queue.addElement(new Object[] { waiting[0], message });
				return;
			}
		}
		try
		{
			Buffer buffer = connection.createBuffer(bytes[0], bytes.length);
			buffer.putRawBytes(bytes, 1, bytes.length - 1);
			connection.writePacket(buffer);
		}
		catch (IOException e)
		{
			throw new ParseException(e);
		}
	}

	/**
	 * 1: data is sent at once (sendChannelData); 0: data waits behind what already waits (queueChannelData).
	 */
	public synchronized int getWriteMode()
	{
		return (queue.size() == 0) ? 1 : 0;
	}

	/**
	 * Sends what the peer's window takes now; the rest waits.
	 */
	public synchronized void sendChannelData(ChannelStream stream, byte[] data, int offset, int length)
	{
		int sent = transmit(stream, data, offset, length);
		if (sent < length)
			queue.addElement(new Object[] { stream, ByteUtil.subArray(data, offset + sent, length - sent) });
	}

	/**
	 * The data waits behind what already waits; what the windows take goes out.
	 */
	public synchronized void queueChannelData(ChannelStream stream, byte[] data, int offset, int length)
	{
		queue.addElement(new Object[] { stream, ByteUtil.subArray(data, offset, length) });
		flushQueue();
	}

	/**
	 * Gives the channel's local window back to its full size (a WINDOW_ADJUST).
	 */
	public synchronized void release(ChannelStream stream)
	{
		int grow = stream.getLocalLimit() - stream.getLocalWindow();
		if (grow <= 0 || stream.isCloseSent())
			return;
		ByteWriter message = SshMessages.newMessage((byte) 93);
		message.writeInt(stream.getRemoteId());
		message.writeInt(grow);
		send(message);
		stream.growLocalWindow(grow);
	}

	/**
	 * Whether a channel's reading can be paused: it can, its window adjusts are held back.
	 */
	public boolean canPauseReading()
	{
		return true;
	}

	/**
	 * The window each channel is opened with.
	 */
	public int getWindowSize()
	{
		return windowSize;
	}

	/**
	 * Whether keepalive@openssh.com requests are known (they are answered, with FAILURE as OpenSSH does).
	 */
	public boolean isKeepAliveSupported()
	{
		return true;
	}

	/**
	 * A piece of a channel's split data.
	 */
	public void onChannelData(ChannelStream stream, ByteWriter message)
	{
		stream.onMessage(message);
	}

	public void onStdout(long sequence, BaseChannel channel, byte[] data)
	{
		if (owner != null)
			owner.channelOutput(data, false);
	}

	public void onStderr(long sequence, BaseChannel channel, byte[] data)
	{
		if (owner != null)
			owner.channelOutput(data, true);
	}

	/**
	 * Reports an error of a channel to the owner.
	 */
	public void sendError(long sequence, int code, String text)
	{
		if (owner != null)
			owner.onError(code, text);
	}

	private void flushQueue()
	{
		while (queue.size() > 0)
		{
			Object[] waiting = (Object[]) queue.firstElement();
			if (waiting[1] instanceof ByteWriter)
			{
				queue.removeElementAt(0);
				send((ByteWriter) waiting[1]);
				continue;
			}
			byte[] data = (byte[]) waiting[1];
			int sent = transmit((ChannelStream) waiting[0], data, 0, data.length);
			if (sent < data.length)
			{
				waiting[1] = ByteUtil.subArray(data, sent, data.length - sent);
				return;
			}
			queue.removeElementAt(0);
		}
	}

	/**
	 * Sends CHANNEL_DATA messages while the peer's window has room; gives the count sent.
	 */
	private int transmit(ChannelStream stream, byte[] data, int offset, int length)
	{
		int sent = 0;
		while (sent < length)
		{
			int count = stream.clampWindow(length - sent, packetSize);
			if (count <= 0)
				break;
			ByteWriter message = SshMessages.newMessage((byte) 94);
			message.writeInt(stream.getRemoteId());
			message.writeSlice(data, offset + sent, count);
			send(message);
			stream.reduceRemoteWindow(count);
			sent += count;
		}
		return sent;
	}

	private void received(Link link, ByteWriter data, int length, boolean extended)
	{
		ChannelStream stream = link.stream;
		synchronized (this)
		{
			stream.reduceLocalWindow(length);
		}
		if (link.channel != null)
		{
			if (extended)
				link.channel.onExtendedData(data);
			else
				link.channel.onData(data);
		}
		else if (extended)
		{
			data.readInt();
			onStderr(stream.getSequence(), null, data.readBytes());
		}
		else if (stream.getDelimiter().length() > 0 || stream.getFixedLength() > 0)
			stream.receiveDelimited(data.readBytes());
		else
			stream.receiveAll(data.readBytes());

		if (stream.isReadable() && stream.getLocalWindow() <= windowSize / 2)
			release(stream);
	}

	private synchronized void adjusted(Link link, long grow)
	{
		link.stream.growRemoteWindow(grow);
		flushQueue();
	}

	private void requested(Link link, String type, boolean wantReply, ByteWriter data)
	{
		boolean[] success = new boolean[] { false };
		if (link.channel != null)
			link.channel.onRequest(type, data, success);
		if (wantReply)
		{
			ByteWriter message = SshMessages.newMessage((byte) (success[0] ? 99 : 100));
			message.writeInt(link.stream.getRemoteId());
			send(message);
		}
	}

	private void closed(Link link)
	{
		synchronized (this)
		{
			// the peer takes no more data on the channel: what waits for it is dropped, its EOF or CLOSE goes now
			for (int i = 0; i < queue.size(); )
			{
				Object[] waiting = (Object[]) queue.elementAt(i);
				if (waiting[0] != link.stream)
					i++;
				else
				{
					queue.removeElementAt(i);
					if (waiting[1] instanceof ByteWriter)
						send((ByteWriter) waiting[1]);
				}
			}
			flushQueue();
		}
		if (link.channel != null)
			link.channel.onClose();
		else
		{
			link.close(true);
			link.stream.sendClose();
		}
		links.remove(Integer.valueOf((int) link.getChannelId()));
		if (owner != null)
			owner.channelClosed(link.channel);
	}

	/**
	 * A channel in MINA's connection: the channel messages it gets go to this session.
	 */
	private class Link extends AbstractClientChannel
	{
		ChannelStream stream;
		BaseChannel channel;
		int state = 0;
		String failure = "";

		Link(ChannelStream stream, BaseChannel channel)
		{
			super(stream.getType());
			this.stream = stream;
			this.channel = channel;
		}

		protected void doOpen()
		{
		}

		public void handleOpenSuccess(long recipient, long window, long packet, Buffer buffer)
		{
			setRecipient(recipient);
			stream.setRemote((int) recipient, window, (int) packet);
			synchronized (stream)
			{
				state = 1;
				stream.notifyAll();
			}
			adjusted(this, 0);
		}

		public void handleOpenFailure(Buffer buffer)
		{
			int reason = buffer.getInt();
			failure = buffer.getString() + " (reason " + reason + ")";
			synchronized (stream)
			{
				state = 2;
				stream.notifyAll();
			}
		}

		public void handleData(Buffer buffer)
		{
			received(this, new ByteWriter(buffer.array(), buffer.rpos(), buffer.available()), buffer.available() - 4, false);
		}

		public void handleExtendedData(Buffer buffer)
		{
			received(this, new ByteWriter(buffer.array(), buffer.rpos(), buffer.available()), buffer.available() - 8, true);
		}

		public void handleWindowAdjust(Buffer buffer)
		{
			adjusted(this, buffer.getUInt());
		}

		public void handleRequest(Buffer buffer)
		{
			String type = buffer.getString();
			boolean wantReply = buffer.getBoolean();
			requested(this, type, wantReply, new ByteWriter(buffer.array(), buffer.rpos(), buffer.available()));
		}

		public void handleEof()
		{
		}

		public void handleClose()
		{
			closed(this);
		}

		public void handleSuccess()
		{
		}

		/**
		 * A request of this side was refused: the channel ends.
		 */
		public void handleFailure()
		{
			sendError(stream.getSequence(), 1003, "The server refused the channel request.");
			if (channel != null)
				channel.finish();
			else
				stream.sendClose();
		}
	}
}

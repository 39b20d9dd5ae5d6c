/*
 * Sends length-prefixed frames over a BaseConnection to the host and port from SessionConfig and
 * splits replies back into frames. send prefixes each payload with its 4-byte length, connects or
 * reconnects when needed and queues bytes while unconnected, and flushPending later writes the
 * queue out. Incoming bytes are buffered per host:port until a whole frame is present, which then
 * goes to SessionConfig.processResponse.
 */
package RalnoMex;

import java.util.Hashtable;

class MllpSender extends BaseConnection {
	
	//Fields
	
	private SessionConfig session = null;
	private SenderListener listener = null;
	private Hashtable buffers = new Hashtable();
	private boolean active = false;
	private ByteStore pendingBuffer = new ByteStore();
	
	//End Fields
	
	public MllpSender(Object eventListeners, Object owner, SessionConfig config) {
		super(null, owner);
		this.session = config;
		if (eventListeners instanceof SenderListener) {
			this.listener = (SenderListener)eventListeners;
		}
	}
	
	//Properties
	
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Activating twice throws ParseException 104; each call drops all partial incoming frames, and
	 * deactivating also disconnects.
	 */
	public void setActive(boolean active) {
		if (isActive() && active) throw new ParseException(104, "Control is already Active.");
		this.active = active;
		buffers = new Hashtable();
		if (!active) {
			sendFlagged(false);
		}
	}
	
	//End Properties
	
	//Methods
	
	public synchronized void send(byte[] data, int len) throws ParseException {
		// Only the first len bytes of data are framed, so len 3 gives 4 length bytes plus 3 data
		// bytes, 7 bytes to send.
		if (data == null || len == 0) {
			return;
		}

		// prefix the data with its 4-byte length
		byte[] lenBuffer = ByteUtil.intToBytes(len);
		byte[] buffer = ByteUtil.concat(lenBuffer, data);
		len += 4;

		String ip = session.getHost();
		int port = session.getPort();

		checkTimeout(0);

		if (!isConnected()) {
			setLocalHost(session.getLocalHost());
			setLocalPort(session.getLocalPort());
			setRemoteHost(ip);
			setRemotePort(port);
			sendInit();
		}
		else {
			// A changed host or port closes the current link before connecting to the new
			// endpoint.
			if (!getRemoteHost().equals(ip) || getRemotePort() != port) {
				sendFlagged(false);
				setRemoteHost(ip);
				setRemotePort(port);
				sendInit();
			}
		}
		
		if (isConnected()) {
			sendBuffer(buffer, 0, len);
		}
		else {
			pendingBuffer.appendRange(buffer, 0, len);
		}		
	}
	
	private void sendFlagged(boolean connected) {
		setTimeout(60);
		setConnected(connected);
		setTimeout(session.getTimeout());
	}
	
	private void sendInit() {
		setConnectTimeout(0);
		setTimeout(0);
		setConnected(true);
	}
	
	/**
	 * Frames are read as a 4-byte length then that many bytes, and a negative length drops the
	 * whole buffer for that endpoint. After a frame is handed on and removed, the method calls
	 * itself with no new bytes so another complete frame already buffered is handled too: 7 bytes
	 * holding a 3-byte frame leave nothing, 9 bytes leave 2 waiting.
	 */
	private void bufferIncoming(byte[] data, String ip, int port) {
		String key = ip + ":" + port;
		ByteStore buffer = null;
		if (!buffers.containsKey(key)) {
			buffer = new ByteStore();
			MapUtil.put(buffers, key, buffer);
		}
		else {
			buffer = (ByteStore)MapUtil.get(buffers, key);
		}
		
		buffer.append(data);
		
		// the first 4 bytes hold the length of the frame
		if (buffer.length() < 4) {
			return;
		}
		int frameLen = ByteUtil.bytesToInt(buffer.toByteArray(), 0, 4);
		if (frameLen < 0) {
			buffer.clear();
			return;
		}
		if (buffer.length() - 4 >= frameLen) {
			session.processResponse(buffer.copyRange(4, frameLen + 4), ip, port);			
			buffer.removeRange(0, frameLen + 4);
			bufferIncoming(new byte[0], ip, port);
		}
	}
	
	//End Methods
	
	//Event Methods
	
	@Override
	public void onConnect(int statusCode, String description) {
		if (statusCode == 0) {
			setTimeout(session.getTimeout());
		}
	}
	
	@Override
	public void onReceive(byte[] data, boolean endOfData) {
		bufferIncoming(data, getRemoteHost(), getRemotePort());
	}
	
	@Override
	public void onError(int errorCode, String description) {
		if (listener != null) listener.fireError(errorCode, description);
	}
	
	//End Event Methods
	
	@Override
	public void flushPending() {
		if (pendingBuffer != null && pendingBuffer.length() > 0) {
			writeBytes(pendingBuffer.toByteArray());
			pendingBuffer.clear();
		}
	}
}

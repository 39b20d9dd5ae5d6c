package RalnoMex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A TCP connection component (java.net sockets). setConnected(true) connects to RemoteHost:RemotePort (from
 * LocalHost:LocalPort when they are set): with Timeout 0 the connect goes on in the background and the call
 * returns at once (a failure is an onError), otherwise it waits (ConnectTimeout seconds, or Timeout when that
 * is 0) and a failure is thrown. Once connected, a thread of the connection reads what comes and raises the
 * events there: onConnect, onReceive, onDisconnect, onError; about every 100 ms without data it calls
 * checkTimeout.
 */
public class BaseConnection {
	
	static byte[] DEFAULT_BUFFER = new byte[0];
	
	//Fields
	
	protected Object eventListeners = null;
	protected Object owner = null;
	
	private Socket socket = null;
	private OutputStream output = null;
	private volatile boolean connected = false;
	private volatile boolean connecting = false;
	private String localHost = "";
	private int localPort = 0;
	private String remoteHost = "";
	private int remotePort = 0;
	private int timeout = 60;
	private int connectTimeout = 0;
	
	//End Fields
	
	public BaseConnection(Object eventListeners, Object owner) {
		this.eventListeners = eventListeners;
		this.owner = owner;
	}
	
	//Properties
	
	public boolean isConnected() {
		return connected;
	}
	
	/**
	 * true connects (see the class), false closes the connection and raises onDisconnect.
	 */
	public void setConnected(boolean value) throws ParseException {
		if (!value) {
			closeSocket(socket, 0, "Disconnected.");
			return;
		}
		if (connected || connecting) {
			return;
		}
		connecting = true;
		if (timeout == 0) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						open(false);
					}
					catch (ParseException e) {
					}
				}
			}, "connect " + remoteHost + ":" + remotePort);
			thread.setDaemon(true);
			thread.start();
		}
		else {
			open(true);
		}
	}
	
	public void setLocalHost(String localHost) {
		this.localHost = (localHost == null) ? "" : localHost;
	}
	
	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}
	
	public String getRemoteHost() {
		return remoteHost;
	}
	
	public void setRemoteHost(String remoteHost) {
		this.remoteHost = (remoteHost == null) ? "" : remoteHost;
	}
	
	public int getRemotePort() {
		return remotePort;
	}
	
	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}
	
	/**
	 * Seconds a connect waits; 0: it does not wait (the connection is made in the background).
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * Seconds a connect may take before it fails; 0: Timeout.
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
	
	//End Properties
	
	//Methods
	
	/**
	 * Reads ("name") or sets ("name=value") a config setting; gives the value read, or "".
	 */
	public String config(String request) throws ParseException {
		return applySetting(new PropertyAccessor(request));
	}
	
	/**
	 * The settings a component does not know read as "" and are not kept.
	 */
	protected String applySetting(PropertyAccessor setting) {
		return "";
	}
	
	/**
	 * Closes the connection and sets the addresses and timeouts back to their defaults.
	 */
	public void reset() {
		closeSocket(socket, 0, "Disconnected.");
		localHost = "";
		localPort = 0;
		remoteHost = "";
		remotePort = 0;
		timeout = 60;
		connectTimeout = 0;
	}
	
	/**
	 * Called by the reading thread about every 100 ms while no data comes, with the Timeout; a component
	 * checks its own timers here.
	 */
	void checkTimeout(int timeout) throws ParseException {
	}
	
	public void sendBytes(byte[] data) throws ParseException {
		sendBuffer(data, 0, data.length);
	}
	
	public void sendBuffer(byte[] data, int offset, int length) throws ParseException {
		OutputStream out = output;
		if (!connected || out == null) {
			throw new ParseException(107, "Not connected.");
		}
		try {
			out.write(data, offset, length);
			out.flush();
		}
		catch (IOException e) {
			throw new ParseException(e);
		}
	}
	
	/**
	 * Writes the bytes to the connection as they are (used to send what was queued before it was made).
	 */
	protected void writeBytes(byte[] data) throws ParseException {
		sendBuffer(data, 0, data.length);
	}
	
	/**
	 * Reports an exception met while an event was handled as an error (onError).
	 */
	protected void logException(Exception e) {
		onError((e instanceof ParseException) ? ((ParseException)e).getCode() : -1, ParseException.describe(e));
	}
	
	private void open(boolean blocking) throws ParseException {
		Socket s = new Socket();
		try {
			if (localHost.length() > 0 || localPort > 0) {
				s.bind(localHost.length() > 0 ? new InetSocketAddress(localHost, localPort) : new InetSocketAddress(localPort));
			}
			s.connect(new InetSocketAddress(remoteHost, remotePort), ((connectTimeout > 0) ? connectTimeout : timeout) * 1000);
			s.setTcpNoDelay(true);
			s.setSoTimeout(100);
		}
		catch (IOException e) {
			try {
				s.close();
			}
			catch (IOException e1) {}
			connecting = false;
			ParseException error = new ParseException(106, "Cannot connect to " + remoteHost + ":" + remotePort + ": " + ParseException.describe(e));
			onConnect(error.getCode(), error.getMessage());
			if (!blocking) {
				onError(error.getCode(), error.getMessage());
			}
			throw error;
		}
		
		synchronized (this) {
			try {
				output = s.getOutputStream();
			}
			catch (IOException e) {
				throw new ParseException(e);
			}
			socket = s;
			connected = true;
			connecting = false;
			final Socket reading = s;
			Thread reader = new Thread(new Runnable() {
				public void run() {
					read(reading);
				}
			}, "read " + remoteHost + ":" + remotePort);
			reader.setDaemon(true);
			reader.start();
			onConnect(0, "OK");
			flushPending();
		}
	}
	
	private void read(Socket s) {
		byte[] buffer = new byte[8192];
		try {
			InputStream in = s.getInputStream();
			while (true) {
				int count;
				try {
					count = in.read(buffer);
				}
				catch (SocketTimeoutException e) {
					try {
						checkTimeout(timeout);
					}
					catch (ParseException pe) {
						onError(pe.getCode(), pe.getMessage());
					}
					continue;
				}
				if (count < 0) {
					break;
				}
				onReceive(ByteUtil.subArray(buffer, 0, count), false);
			}
			closeSocket(s, 0, "Remote host closed the connection.");
		}
		catch (IOException e) {
			closeSocket(s, 108, ParseException.describe(e));
		}
	}
	
	private void closeSocket(Socket s, int statusCode, String description) {
		synchronized (this) {
			if (s == null || s != socket) {
				return;
			}
			socket = null;
			output = null;
			connected = false;
		}
		try {
			s.close();
		}
		catch (IOException e) {}
		onDisconnect(statusCode, description);
	}
	
	//End Methods
	
	//Event Methods
	
	/**
	 * The connection is made (statusCode 0) or could not be made (its error).
	 */
	public void onConnect(int statusCode, String description) {
	}
	
	/**
	 * Data came in (a copy of what one read gave).
	 */
	public void onReceive(byte[] data, boolean extra) {
	}
	
	public void onDisconnect(int statusCode, String description) {
	}
	
	public void onError(int errorCode, String description) {
	}
	
	public void onMessage(int level, String message, String sender) {
	}
	
	public void onRemoteEvent(String eventType, int statusCode, String description, String msgType) {
	}
	
	/**
	 * Called once the connection is made: a component sends here what it queued meanwhile.
	 */
	public void flushPending() {
	}
	
	//End Event Methods
}

package RalnoMex;

/**
 * The protocol client an MllpSender works for: where to connect, and what to do with each response.
 */
public interface SessionConfig {
	public String getHost();
	public int getPort();
	/** "" for any. */
	public String getLocalHost();
	/** 0 for any. */
	public int getLocalPort();
	/** Seconds, for the connection once it is made. */
	public int getTimeout();
	/** One response frame's data (without its length), and the address it came from. */
	public void processResponse(byte[] data, String host, int port);
}

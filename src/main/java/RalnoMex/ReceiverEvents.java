package RalnoMex;

/**
 * Receives an MllpReceiver's events.
 */
public interface ReceiverEvents {
	public void fireConnected(int statusCode, String description);
	public void fireRemoteEvent(String eventType, int statusCode, String description);
	public void fireError(int errorCode, String description);
	public void fireDisconnected(int statusCode, String description);
	public void fireLog(int level, String message, String sender);
	/** A commit acknowledgement came in: ACK (true) or NAK (false). */
	public void fireCommit(boolean positive);
	/** A block is whole: result[0] tells whether an ACK (true) or a NAK (false) is sent; it may be changed. */
	public void fireCommitResult(boolean[] result);
	/** A new block starts. */
	public void fireBlockComplete();
	/** A piece of the block's data, with the length of the block's data so far. */
	public void fireData(long length, byte[] data);
	public void fireEndOfBlock();
}

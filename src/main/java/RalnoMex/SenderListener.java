package RalnoMex;

/**
 * Receives an MllpSender's errors.
 */
public interface SenderListener {
	public void fireError(int errorCode, String description);
}

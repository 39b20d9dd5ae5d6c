package RalnoMex;

/**
 * Thrown by an extraction that the component's user aborted.
 */
public class CancelException extends Exception {
	public CancelException() {
		super("Aborted.");
	}
}

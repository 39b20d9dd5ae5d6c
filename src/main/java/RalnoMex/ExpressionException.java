package RalnoMex;

/**
 * An error of a formula (Expression): the position in its text, or -1 when not known.
 */
public class ExpressionException extends ParseException {
	private int position;

	public ExpressionException(int position, String message) {
		super(message);
		this.position = position;
	}

	public int getPosition() {
		return this.position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}

package RalnoMex;

/**
 * A constant of a formula: a number, or a text written in ' or ".
 */
public class ValueNode extends Expression {
	private int position;
	private Object value;

	public ValueNode(int position, String token, int flags) throws ExpressionException {
		super(flags);
		this.position = position;
		if (token.startsWith("'") || token.startsWith("\"")) {
			this.value = token.substring(1, token.length() - 1);
		} else {
			try {
				this.value = Double.valueOf(token);
			} catch (NumberFormatException e) {
				throw new ExpressionException(position, "Invalid number: " + token + ".");
			}
		}
	}

	@Override
	public int getOpcode() {
		return position;
	}

	@Override
	protected Object compute(String[] row) {
		return value;
	}
}

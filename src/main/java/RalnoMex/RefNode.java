package RalnoMex;

/**
 * A reference [n] of a formula to the n-th value (from 0) of the row: a number when its text is one
 * (with FLAG_RAW_RESULT always the text); a value the row does not have is an error.
 */
public class RefNode extends Expression {
	private int position;
	private int index;

	public RefNode(int position, String token, int flags) {
		super(flags);
		this.position = position;
		this.index = Integer.parseInt(token.substring(1, token.length() - 1));
	}

	@Override
	public int getOpcode() {
		return position;
	}

	@Override
	protected Object compute(String[] row) {
		if (row == null || index >= row.length) {
			return BinaryNode.ERROR;
		}
		String text = row[index] == null ? "" : row[index];
		if (!isRawResult()) {
			try {
				return Double.valueOf(text.trim());
			} catch (NumberFormatException e) {
				// a text
			}
		}
		return text;
	}
}

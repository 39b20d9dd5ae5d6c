package RalnoMex;

/**
 * A unary operator of a formula: - (11), ! (12: 1 for 0, else 0) and ~ (13: the bits of the integer
 * inverted).
 */
public class UnaryNode extends Expression {
	private int op;
	private Expression operand;

	public UnaryNode(int op, Expression operand, int flags) {
		super(flags);
		this.op = op;
		this.operand = operand;
	}

	@Override
	public int getOpcode() {
		return op;
	}

	@Override
	protected Object compute(String[] row) throws ExpressionException {
		Double value = BinaryNode.toNumber(operand.compute(row), isStrictType());
		if (value == null) {
			return BinaryNode.ERROR;
		}
		if (op == 11) {
			return -value;
		}
		if (op == 12) {
			return value == 0 ? 1.0 : 0.0;
		}
		return (double) ~value.longValue();
	}
}

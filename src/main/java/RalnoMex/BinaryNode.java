package RalnoMex;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A binary operator of a formula (the codes of Expression): ** * / % \ + - on numbers, & ^ | on their
 * integers, comparisons (numbers when both sides are numbers, else texts), =~ (the left text has a match of
 * the right regular expression), =# (texts equal, case ignored), && and || (0 is false). A comparison or
 * logical operator gives 1 or 0; a value that is not a number where one is needed, or a division by 0, is
 * the error "#Error!".
 */
public class BinaryNode extends Expression {
	static final String ERROR = "#Error!";

	private int op;
	private Expression right;
	private Expression left;

	public BinaryNode(int op, Expression right, Expression left, int flags) throws ExpressionException {
		super(flags);
		if (op == 1) {
			throw new ExpressionException(-1, "Missing ).");
		}
		this.op = op;
		this.right = right;
		this.left = left;
	}

	@Override
	public int getOpcode() {
		return op;
	}

	@Override
	protected Object compute(String[] row) throws ExpressionException {
		Object l = left.compute(row);
		if (ERROR.equals(l)) {
			return ERROR;
		}
		if (op == 101 || op == 111) {
			Double a = toNumber(l, isStrictType());
			if (a == null) {
				return ERROR;
			}
			if ((a != 0) == (op == 111)) {
				return op == 111 ? 1.0 : 0.0;
			}
		}
		Object r = right.compute(row);
		if (ERROR.equals(r)) {
			return ERROR;
		}
		if (op >= 51 && op <= 62) {
			int c = compare(l, r);
			boolean holds = op == 51 ? c < 0 : op == 52 ? c <= 0 : op == 53 ? c >= 0 : op == 54 ? c > 0 : op == 61 ? c == 0 : c != 0;
			return holds ? 1.0 : 0.0;
		}
		if (op == 63) {
			try {
				return Pattern.compile(toText(r)).matcher(toText(l)).find() ? 1.0 : 0.0;
			} catch (PatternSyntaxException e) {
				return ERROR;
			}
		}
		if (op == 64) {
			return toText(l).equalsIgnoreCase(toText(r)) ? 1.0 : 0.0;
		}
		Double a = toNumber(l, isStrictType());
		Double b = toNumber(r, isStrictType());
		if (a == null || b == null || b == 0 && (op == 32 || op == 33 || op == 34)) {
			return ERROR;
		}
		switch (op) {
			case 21:
				return Math.pow(a, b);
			case 31:
				return a * b;
			case 32:
				return a / b;
			case 33:
				return a % b;
			case 34:
				return (double) (long) (a / b);
			case 41:
				return a + b;
			case 42:
				return a - b;
			case 71:
				return (double) (a.longValue() & b.longValue());
			case 81:
				return (double) (a.longValue() ^ b.longValue());
			case 91:
				return (double) (a.longValue() | b.longValue());
			default:
				return b != 0 ? 1.0 : 0.0;
		}
	}

	/**
	 * The value as a number, or null. A text is one only when the type is not strict: its number, 0 when
	 * it is empty.
	 */
	static Double toNumber(Object value, boolean strict) {
		if (value instanceof Double) {
			return (Double) value;
		}
		if (strict) {
			return null;
		}
		String text = value.toString().trim();
		try {
			return text.length() == 0 ? 0.0 : Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private int compare(Object l, Object r) {
		Double a = toNumber(l, isStrictType());
		Double b = toNumber(r, isStrictType());
		if (a != null && b != null) {
			return a.doubleValue() == b ? 0 : a < b ? -1 : 1;
		}
		return toText(l).compareTo(toText(r));
	}

	private static String toText(Object value) {
		return value instanceof Double ? StringUtils.formatDouble((Double) value) : value.toString();
	}
}

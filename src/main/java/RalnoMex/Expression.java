package RalnoMex;

import java.util.Stack;

/**
 * Parsed expression tree; parse builds it from infix text with an operator stack and an operand
 * stack.
 */
public abstract class Expression {
	/**
	 * Code of the last operator applied when parsing finished.
	 */
	int lastOperator = -1;
	/**
	 * Option flags.
	 */
	protected int flags = 0;

	protected Expression(int flags) {
		this.flags = flags;
	}

	/**
	 * Parses the expression string to a type expression tree (RPN).
	 * 
	 * @param exprString
	 *            the expression string
	 * @return the expression instance
	 * @throws ExpressionException
	 *             if the expression cannot be parsed
	 */
	public static final Expression parse(String exprString) throws ExpressionException {
		return parse(exprString, 0);
	}

	/**
	 * Parses the expression string to a type expression tree (RPN).
	 * 
	 * @param exprString
	 *            the expression string
	 * @param options
	 *            the bit set of options
	 * @return the expression instance
	 * @throws ExpressionException
	 *             if the expression cannot be parsed
	 */
	public static final Expression parse(String exprString, int options) throws ExpressionException {
		// Null or empty input returns null instead of throwing.
		if (StringUtils.isEmpty(exprString)) return null;
		Expression expr = null;
		int opCode = -1;
		
		Stack exprStack = new Stack<>(); // expression nodes
		Stack opStack = new Stack<>(); // operator marks
		int prevToken;
		// 100000 is larger than every operator code, so it stops the popping loops and marks the
		// stack bottom.
		opStack.push(100000); // bottom-of-stack marker
		prevToken = -1;

		Tokenizer tzr = new Tokenizer(exprString, options);
		int operator = 100000;
		try {
			while (tzr.hasNext()) {
				String tok = tzr.next();
				switch (tzr.getTokenType()) {
					case TOKEN_OPERATOR: {
						// Codes encode precedence as code / 10, where a lower level binds tighter;
						// 1 and 2 are "(" and ")".
						int parsOp = toOperatorCode(tok, prevToken, operator);
						operator = parsOp;
						if (operator > 10) {
							// Pops operators of the same or tighter level, giving left
							// associativity. For "+" (41) the bound is 50, so 31..42 are applied
							// and 51 or "(" stops it. Unary codes map to 10, so nothing is popped
							// before them.
							int nextPrecedenceLeft = (operator / 10 + 1) * 10;
							if (nextPrecedenceLeft == 20) nextPrecedenceLeft = 10;
							while ((parsOp = pop(opStack)) < nextPrecedenceLeft && parsOp > 10) {

								applyOperator(exprStack, parsOp, options);
							}
							// The value that ended the loop was popped too, so it goes back before
							// the new operator.
							opStack.push(parsOp);
							opStack.push(operator);
						} else if (operator == 1) {
							opStack.push(operator);
						} else if (operator == 2) {
							// A ")" applies operators down to the matching "(", which is popped
							// and dropped.
							while ((parsOp = pop(opStack)) > 10) {
								opCode = parsOp;
								applyOperator(exprStack, parsOp, options);
							}
						}
						break;
					}
					case TOKEN_OPERAND: {
						exprStack.push(new ValueNode(tzr.getPosition(), tok, options));
						break;
					}
					case TOKEN_REFERENCE: {
						exprStack.push(new RefNode(tzr.getPosition(), tok, options));
						break;
					}
					default:
						throw new ExpressionException(tzr.getPosition(), "Unknown token: " + tok + ".");
				}
				prevToken = tzr.getTokenType();
			}
			int parsOp;
			// Operators still stacked at the end are applied down to the sentinel.
			while ((parsOp = pop(opStack)) < 100000) {
				opCode = parsOp;
				applyOperator(exprStack, parsOp, options);
			}
		} catch (ExpressionException ee) {
			// Errors raised without a position get the tokenizer's current position.
			if (ee.getPosition() == -1) ee.setPosition(tzr.getPosition());
			throw ee;
		} catch (Exception e) {
			throw new ExpressionException(tzr.getPosition(), StringUtils.messageOf(e));
		}
		
		// Exactly one tree must remain; adjacent operands such as "1 2" leave two and are
		// rejected.
		if (exprStack.size() == 1) {
			expr = (Expression) exprStack.pop();
			// The last applied operator is the root; evaluate uses it to decide whether to render
			// a boolean.
			expr.lastOperator = opCode;
		} else {
			throw new ExpressionException(-1, "Invalid expression");
		}
		
		return expr;
	}
	
	public String evaluate(String[] row) throws ExpressionException {
		Object result = compute(row);
		// compute signals failure with the "#Error!" value, which is turned into an exception.
		if (result.equals("#Error!")) {
			throw new ExpressionException(getOpcode(), "Unable to evaluate the expr. Index: " + getOpcode() + ".");
		} else if (isRawResult() && !isNumber(result)) {
			return result.toString(); 
		}
		// Non-numeric results become NaN here.
		double dresult = toDouble(result);
		// Comparisons, match operators, "&&", "||" and "!" yield numbers; a positive value renders
		// as "true", zero or less as "false".
		if (isNumber(result) && (lastOperator == 51 || lastOperator == 52 || lastOperator == 53 || lastOperator == 54 || lastOperator == 61
			|| lastOperator == 62 || lastOperator == 101 || lastOperator == 111 || lastOperator == 12
			|| lastOperator == 63 || lastOperator == 64)) {
			return dresult > 0 ? "true" : "false";
		}
		
		return StringUtils.formatDouble(dresult);
	}

	/**
	 * Returns the token index of the expression.
	 * 
	 * @return the expression token index
	 */
	public abstract int getOpcode();

	/**
	 * Computes the value of the expression for the specified table row.
	 * 
	 * @param row
	 *            the table row
	 * @return the computed value
	 * @throws ExpressionException
	 *             if the expression cannot be computed
	 */
	protected abstract Object compute(String[] row) throws ExpressionException;

	/**
	 * Whether the expression evaluates the raw result w/o any conversion.
	 * 
	 * @return <code>true</code> if the result is not converted
	 */
	protected boolean isRawResult() {
		return (flags & FLAG_RAW_RESULT) == FLAG_RAW_RESULT;
	}

	/**
	 * Whether the expression evaluates strictly typed result.
	 * 
	 * @return <code>true</code> if the result is strictly typed
	 */
	protected boolean isStrictType() {
		return (flags & FLAG_STRICT_TYPE) == FLAG_STRICT_TYPE;
	}

	private static int pop(Stack opStack) {
		// The operator stack holds only Integer codes.
		return (Integer) opStack.pop();
	}

	private static int toOperatorCode(String token, int prevToken, int prevOp) throws ExpressionException {
		if (token.equals("(")) {
			return 1;
		} else if (token.equals(")")) {
			return 2;
		}
		// Minus is unary (11) unless it follows an operand, a reference or ")": "-a" gives 11,
		// "a-b" and "(a)-b" give 42.
		if (token.equals("-") || token.equals("\u2212")) return prevToken != TOKEN_OPERAND && prevToken != TOKEN_REFERENCE && prevOp != 2 ? 11 : 42;
		if (token.equals("!")) {
			return 12;
		}
		if (token.equals("~")) {
			return 13;
		}
		if (token.equals("**")) {
			return 21;
		}
		if (token.equals("*")) {
			return 31;
		}
		if (token.equals("/")) {
			return 32;
		}
		if (token.equals("%")) {
			return 33;
		}
		if (token.equals("\\")) {
			return 34;
		}
		if (token.equals("+")) {
			return 41;
		}
		if (token.equals("<")) {
			return 51;
		}
		if (token.equals("<=")) {
			return 52;
		}
		if (token.equals(">=")) {
			return 53;
		}
		if (token.equals(">")) {
			return 54;
		}
		if (token.equals("==")) {
			return 61;
		}
		if (token.equals("!=")) {
			return 62;
		}
		if (token.equals("=~")) {
			return 63;
		}
		if (token.equals("=#")) {
			return 64;
		}
		if (token.equals("&")) {
			return 71;
		}
		if (token.equals("^")) {
			return 81;
		}
		if (token.equals("|")) {
			return 91;
		}
		if (token.equals("&&")) {
			return 101;
		}
		if (token.equals("||")) {
			return 111;
		}
		throw new ExpressionException(-1, "Cannot parse operator: " + token + ".");
	}

	private static String operatorToString(int op) throws ExpressionException {
		switch (op) {
			case 11:
				return "-";
			case 21:
				return "**";
			case 31:
				return "*";
			case 32:
				return "/";
			case 33:
				return "%";
			case 34:
				return "\\";
			case 41:
				return "+";
			case 42:
				return "-";
			case 61:
				return "==";
			case 62:
				return "!=";
			case 51:
				return "<";
			case 52:
				return "<=";
			case 53:
				return ">=";
			case 54:
				return ">";
			case 63:
				return "=~";
			case 64:
				return "=#";
			case 71:
				return "&";
			case 81:
				return "^";
			case 91:
				return "|";
			case 101:
				return "&&";
			case 111:
				return "||";
			
			case 1:
				return "(";
			case 2:
				return ")";
			case 12:
				return "!";
			case 13:
				return "~";
			default:
				throw new ExpressionException(-1, "Unknown operator index.");
		}
	}

	private static void applyOperator(Stack exprStack, int operator, int options) throws ExpressionException {
		if (exprStack.size() < 1) {
			throw new ExpressionException(-1, "Missing operands for " + operatorToString(operator) + ".");
		}
		Expression rpn = (Expression) exprStack.pop();
		// Unary codes 11–13 take one operand; all others need two.
		if (operator == 11 || operator == 12 || operator == 13) {
			exprStack.push(new UnaryNode(operator, rpn, options));
			return;
		} else if (exprStack.size() < 1) {
			throw new ExpressionException(-1, "Missing operands for " + operatorToString(operator) + ".");
		}
		Expression lpn = (Expression) exprStack.pop();
		// The right operand was popped first, so BinaryNode receives right before left.
		exprStack.push(new BinaryNode(operator, rpn, lpn, options));
	}

	protected static boolean isNumber(Object value) {
		return value instanceof Double || value instanceof Integer;
	}

	protected static double toDouble(Object value) {
		if (value instanceof Double) return ((Double) value);
		if (value instanceof Integer) return ((Integer) value).doubleValue();
		return Double.NaN;
	}

	/**
	 * A flag specifying that the expression evaluates the raw result w/o any conversion.
	 */
	public static final int FLAG_RAW_RESULT = 1;
	/**
	 * A flag specifying that the expression evaluates strictly typed result.
	 */
	public static final int FLAG_STRICT_TYPE = 2;
	
	/**
	 * Token type code: operator.
	 */
	private static final int TOKEN_OPERATOR = 1;
	/**
	 * Token type code: operand.
	 */
	private static final int TOKEN_OPERAND = 2;
	/**
	 * Token type code: reference.
	 */
	private static final int TOKEN_REFERENCE = 3;
}

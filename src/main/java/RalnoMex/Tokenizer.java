package RalnoMex;

/**
 * Splits a formula into tokens: operators (type 1), operands (type 2: a number, or a text in ' or ") and
 * references to a value of the row (type 3: [n], the n-th value, from 0). Anything else is type 0.
 */
public class Tokenizer {
	private static final String OPERATOR_CHARS = "()+-\u2212*/%\\<>=!~&^|";
	private static final String[] PAIRS = { "**", "<=", ">=", "==", "!=", "=~", "=#", "&&", "||" };

	private String text;
	private int next = 0;
	private int position = 0;
	private int tokenType = 0;

	public Tokenizer(String text, int options) {
		this.text = text;
	}

	public boolean hasNext() {
		while (next < text.length() && Character.isWhitespace(text.charAt(next))) {
			next++;
		}
		return next < text.length();
	}

	public String next() {
		hasNext();
		position = next;
		char c = text.charAt(next);
		int end = next + 1;
		if (OPERATOR_CHARS.indexOf(c) >= 0) {
			tokenType = 1;
			for (String pair : PAIRS) {
				if (text.startsWith(pair, next)) {
					end = next + 2;
				}
			}
		} else if (Character.isDigit(c) || c == '.') {
			tokenType = 2;
			while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.')) {
				end++;
			}
		} else if (c == '\'' || c == '"') {
			end = text.indexOf(c, next + 1) + 1;
			tokenType = end > 0 ? 2 : 0;
			if (end == 0) {
				end = text.length();
			}
		} else if (c == '[') {
			end = text.indexOf(']', next) + 1;
			tokenType = end > next + 2 && text.substring(next + 1, end - 1).matches("\\d+") ? 3 : 0;
			if (end == 0) {
				end = text.length();
			}
		} else {
			tokenType = 0;
		}
		next = end;
		return text.substring(position, end);
	}

	public int getTokenType() {
		return tokenType;
	}

	/**
	 * The position of the last token in the text.
	 */
	public int getPosition() {
		return position;
	}
}

/*
 * Finds the next character listed in a pair table and records its paired replacement. Forward mode
 * matches any listed character. Reverse mode matches only a character preceded by a backslash and
 * returns the backslash's index. For example, with UNESCAPE_PAIRS on a backslash followed by 'n',
 * starting at 0 returns 0 and the replacement '\n'.
 */
package RalnoMex;

class DelimiterScanner {
	public static char[]	ESCAPE_PAIRS	= { '\r', 'r', '\n', 'n' };
	public static char[]	UNESCAPE_PAIRS	= { 'r', '\r', 'n', '\n' };

	private String			text;
	private int				position;
	private char			replacement;
	// Pairs of (character to find, replacement character).
	private char[]			pairs;

	public DelimiterScanner(String text, char[] pairs) {
		this.text = text;
		this.position = 0;
		this.pairs = pairs;
	}

	public int findNext(int startIndex, boolean reverse) {
		this.position = startIndex;

		while (position < this.text.length()) {
			boolean escapeFound = !reverse || (position > 0 && text.charAt(position - 1) == '\\');
			char curChar = this.text.charAt(position);

			// Pairs are read two at a time, and an odd trailing element is ignored.
			for (int j = 0; j < pairs.length - 1; j += 2) {
				char toFind = this.pairs[j];

				if (escapeFound && curChar == toFind) {
					this.replacement = this.pairs[j + 1];

					if (reverse) {
						return this.position - 1;
					}

					return this.position;
				}
			}

			++this.position;
		}

		return -1;
	}

	public char getReplacement() {
		return this.replacement;
	}
}

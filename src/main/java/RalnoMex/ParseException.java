package RalnoMex;

/**
 * The library components' one error: an unchecked exception with a number (the error code) and a message.
 */
public class ParseException extends RuntimeException {
	private int code;

	public ParseException(int code, String message) {
		super(message);
		this.code = code;
	}

	public ParseException(String message) {
		this(-1, message);
	}

	/**
	 * Wraps another exception; a ParseException keeps its code, any other gets -1 and its text.
	 */
	public ParseException(Exception e) {
		super(describe(e), e);
		this.code = (e instanceof ParseException) ? ((ParseException) e).getCode() : -1;
	}

	public int getCode() {
		return this.code;
	}

	/**
	 * The text of an exception: its message, or its class name when it has none.
	 */
	public static String describe(Exception e) {
		return (null == e.getMessage()) ? e.getClass().getName() : e.getMessage();
	}
}

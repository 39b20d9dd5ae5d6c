package RalnoMex;

/**
 * Exception with an optional category. Unless it is given explicitly, fullMessage is category + "
 * -- " + message, and a null category gives " -- message".
 */
public class ApiException extends Exception {
	private String category;
	/**
	 * Error category + " -- " + exception message
	 */
	private String fullMessage;

	public ApiException(String category, String message) {
		super(message);
		this.category = category;
		fullMessage = (category == null ? "" : category) +
				" -- " + message;
	}

	/**
	 * Constructor.
	 * @param message error message
	 * @param ex generating exception
	 */
	public ApiException(String category, String message, Throwable ex) {
		super(message, ex);
		this.category = category;
		fullMessage = (category == null ? "" : category) +
				" -- " + message;
	}

	/**
	 * Takes fullMessage as given instead of building it from category and message.
	 */
	public ApiException(String category, String message, String fullMessage) {
		super(message);
		this.category = category;
		this.fullMessage = fullMessage;
	}

	/**
	 * Gets the full message.
	 * @return message
	 */
	public String getFullMessage() {
		return fullMessage;
	}

	public void setFullMessage(String fullMessage) {
		this.fullMessage = fullMessage;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * Returns a string representation of this exception.
	 * @return error message
	 */
	@Override
	public String toString() {
		// A null or empty category gives the bare message; otherwise the result is "[category]
		// message".
		if (category == null || category.equals("")) {
			return getMessage();
		} else {
			return "[" + category + "] " + getMessage();
		}
	}
}

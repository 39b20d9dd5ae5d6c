package RalnoMex;

/**
 * The value may be read by anyone but changed only by subclasses. The initial value is stored as
 * given, including null.
 */
abstract class Holder<T> {

	private T value;

	/**
	 * Constructor.
	 */
	protected Holder(T initialValue) {
		this.value = initialValue;
	}

	/**
	 * Returns the held value this instance is assigned to.
	 *
	 * @return the held value this instance is assigned to.
	 */
	public T getValue() {
		return this.value;
	}

	/**
	 * Assigns the held value this instance is assigned to.
	 *
	 * @param value the held value this instance is assigned to.
	 */
	protected void setValue(T value) {
		this.value = value;
	}

}

package RalnoMex;

public class NamePair implements Cloneable {

	private ByteBuffer first = new ByteBuffer();
	private ByteBuffer second = new ByteBuffer();

	/**
	 * Returns the first value of the name pair.
	 *
	 * @returns the first value of the name pair.
	 */
	public String getFirst() {
		return first.toText();
	}

	/**
	 * Returns the second value of the name pair.
	 *
	 * @returns the second value of the name pair.
	 */
	public String getSecond() {
		return second.toText();
	}

	/**
	 * Returns a shallow copy of this instance.
	 *
	 * @returns a shallow copy of this instance.
	 * @throws CloneNotSupportedException thrown by the parent.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy shares both ByteBuffer fields with the original, so a change to either buffer
		// shows in both.
		return super.clone();
	}

}

package RalnoMex;

class KeySignatureState extends BaseElement implements Cloneable {

	private KeyPacket key;

	private int state = 1;

	/**
	 * Constructor.
	 */
	public KeySignatureState(KeyPacket key) {
		this.key = key;
	}

	/**
	 * Returns the key.
	 */
	public KeyPacket getKey() { return key; }

	/**
	 * Sets the state of this key signature state.
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Verifies the direct key signature within the key unless the state
	 * is already 2 or 4.
	 */
	public void verifySignature(
		SignaturePacket signature) {

		// States 2 and 4 skip the check. A successful check sets state 2, so repeated calls verify
		// only once unless setState changes it.
		if (this.state == 2 || this.state == 4) {
			return;
		}

		if (!signature.verify(this.key, this.key)) {
			throw new ParseException(119, "Direct Key signature is not valid.");
		}

		this.state = 2;
	}

}

package RalnoMex;

/**
 * Takes data a component hands on: length bytes of data from offset.
 */
public interface DataReceiver {
	void write(byte[] data, int offset, int length);
}

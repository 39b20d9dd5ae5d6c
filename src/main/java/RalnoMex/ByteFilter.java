package RalnoMex;

/**
 * A reversible filter that a coder chain runs over blocks of data before compressing them (encoding) or
 * after decompressing them (decoding), such as a branch converter for executable code.
 */
interface ByteFilter {
	void reset();

	/**
	 * Filters data[0..size) in place; returns how many bytes are done (the rest needs the next block).
	 */
	int filter(byte[] data, int size, boolean forEncoding);

	/**
	 * Takes the filter's properties from the archive's coder record.
	 */
	void init(byte[] props);
}

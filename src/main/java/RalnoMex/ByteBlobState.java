/*
 * Holds a byte payload and an attribute block, encoded as a 16-bit payload length, the payload
 * bytes, then the attribute block's own encoding.
 */
package RalnoMex;

class ByteBlobState {
	public byte[] payload;
	public AttributeBlock attributes;

	ByteBlobState() {
		payload = BaseCryptoProcessor.EMPTY_BYTES;
		attributes = new AttributeBlock();
	}

	public void readFrom(byte[] data, int[] offset) {
		ByteWriter reader = new ByteWriter(data, offset[0], data.length - offset[0]);
		payload = reader.readBytes(reader.readUInt16());
		attributes.readFrom(reader);
		// Moves the caller's offset past the bytes just read, so the next reader starts after this
		// block.
		offset[0] += reader.position();
	}

	public byte[] toBytes() {
		ByteWriter writer = new ByteWriter();
		writer.writeUInt16(payload.length);
		if (payload.length > 0) {
			writer.writeBytes(payload);
		}
		writer.writeBytes(this.attributes.toBytes());

		return writer.toByteArray();
	}
}

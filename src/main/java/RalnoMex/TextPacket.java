/*
 * Packet whose length and type code are set in the constructor; each write method encodes its
 * input into its own field index, 0 for strings, 1 for bytes and 2 for names.
 */
package RalnoMex;

class TextPacket extends Packet {
    public TextPacket() {
        setLength(encodeLength(65L));
        setTypeCode(192);
    }

    public void writeString(String string) {
        setField(encodeString(string),0);
    }

    public void writeBytes(byte[] bytes) {
        setField(encodeBytes(bytes),1);
    }

    public void writeName(String name) {
        setField(encodeName(name),2);
    }
}

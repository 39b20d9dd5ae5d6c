package RalnoMex;

import java.util.Arrays;

/**
 * A block of bytes of its own: setData copies what it is given.
 */
class DataBlock {
    private byte[] data = new byte[0];
    private int length = 0;

    public void reset() {
        data = new byte[0];
        length = 0;
    }

    /**
     * Keeps a copy of the first length bytes of data.
     */
    public void setData(byte[] data, int length) {
        this.data = Arrays.copyOf(data, length);
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }
}

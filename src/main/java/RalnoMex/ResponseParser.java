/*
 * Parses a type-4 packet: the reader consumes its part from the start offset, readFields parses
 * the remaining fields, and the bytes the reader located are kept for getData.
 */
package RalnoMex;

/**
 * Parses a response packet
 */
class ResponseParser extends PacketParser
{
    FieldReader reader = new FieldReader();
    private byte[] data = null;

    public ResponseParser()
    {
        packetType = 4;
    }

    @Override
    protected int parse(byte[] packet, int start)
    {
        int pos = start;

        pos = reader.read(packet, pos);

        //Read data
        int result = readFields(packet, pos);
        data = reader.getValue(packet);

        return result;
    }

    public byte[] getData()
    {
        return data;
    }
}

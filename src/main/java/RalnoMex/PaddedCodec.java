package RalnoMex;

class PaddedCodec extends BaseCodec {
    public PaddedCodec() {
        marker = 0x30;
    }

    private boolean headerSeen = false;
    LengthCodec lengthCodec = new LengthCodec();
    DataCodec dataCodec = new DataCodec();
    ChecksumCodec checksumCodec = new ChecksumCodec();

    @Override
    public void writeTo(BinaryWriter writer) throws ProcessingException {
        BinaryWriter deferredWriter = new BinaryWriter();
        lengthCodec.writeTo(deferredWriter);
        dataCodec.writeTo(deferredWriter);
        if (checksumCodec.isEnabled()) checksumCodec.writeTo(deferredWriter);
        deferredWriter.writeByte(marker);
        writer.write(deferredWriter.toByteArray());
    }

    @Override
    protected int decode(byte[] data, int pos) {
        pos = lengthCodec.parse(data, pos);
        if (!lengthCodec.valid) return pos;
        pos = dataCodec.parse(data, pos);
        if (!dataCodec.valid) return pos;
        if (!headerSeen) {
            if (pos >= data.length)
                // nothing left to read
                checksumCodec.setEnabled(false);
            else
                checkFirstByte(data, pos);
        }
        if (checksumCodec.isEnabled())
            pos = checksumCodec.parse(data, pos);
        return readTail(data, pos);
    }

    private void checkFirstByte(byte[] data, int pos) {
        // a following 0x30 byte enables the checksum part
        if (readByte(data, pos) == 0x30)
            checksumCodec.setEnabled(true);
        headerSeen = true;
    }
}

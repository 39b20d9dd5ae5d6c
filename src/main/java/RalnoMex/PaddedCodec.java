package RalnoMex;

class PaddedCodec extends BaseCodec {
    public PaddedCodec() {
        tag = 0x30;
    }

    private boolean headerSeen = false;
    ByteSource lengthCodec = new ByteSource();
    ByteSource dataCodec = new ByteSource();
    ChecksumCodec checksumCodec = new ChecksumCodec();

    @Override
    public void writeTo(BinaryWriter writer) throws ParseException {
        BinaryWriter deferredWriter = new BinaryWriter();
        lengthCodec.writeTo(deferredWriter);
        dataCodec.writeTo(deferredWriter);
        if (checksumCodec.isEnabled()) checksumCodec.writeTo(deferredWriter);
        deferredWriter.writeLength(tag);
        writer.write(deferredWriter.toByteArray());
    }

    @Override
    protected int decode(byte[] data, int pos) {
        pos = lengthCodec.readInto(data, pos);
        if (!lengthCodec.finished) return pos;
        pos = dataCodec.readInto(data, pos);
        if (!dataCodec.finished) return pos;
        if (!headerSeen) {
            if (pos >= data.length)
                // nothing left to read
                checksumCodec.setEnabled(false);
            else
                checkFirstByte(data, pos);
        }
        if (checksumCodec.isEnabled())
            pos = checksumCodec.readInto(data, pos);
        return readTail(data, pos);
    }

    private void checkFirstByte(byte[] data, int pos) {
        // a following 0x30 byte enables the checksum part
        if (readByte(data, pos) == 0x30)
            checksumCodec.setEnabled(true);
        headerSeen = true;
    }
}

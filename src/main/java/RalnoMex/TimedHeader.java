/*
 * Holds a header with a lifetime, a timestamp, a short prefix, a payload and an attribute block,
 * and converts it to and from bytes. serialize writes the fields in the order parse reads them.
 * When disabled, serialize produces no bytes and parse consumes none. parse advances the shared
 * offset in ai[0] by the bytes it read.
 */
package RalnoMex;

class TimedHeader
{  
  public boolean enabled;
  public int lifetimeSeconds;
  public int timestamp;
  public byte prefix[];
  public byte payload[];
  public AttributeBlock attributes;
  
  public TimedHeader(boolean flag)
  {
  	enabled = true;
    // 0x93a80 is 604800 seconds, which is seven days.
    lifetimeSeconds = 0x93a80;
    timestamp = 0;
    prefix = BaseCryptoProcessor.EMPTY_BYTES;
    payload = BaseCryptoProcessor.EMPTY_BYTES;
    attributes = new AttributeBlock();
    
    enabled = flag;
    // The timestamp starts as four random bytes rather than a clock value, replacing the 0 set
    // above.
    timestamp = ByteUtil.bytesToInt(CipherUtil.randomBytes(4), 0, 4);
  }

  public void setFlags(int i)
  {
    Attribute attribute = attributes.getOrCreate(42, true);
    attribute.setInt(i);
  }

  public void parse(byte abyte0[], int ai[])
  {
    // Reading starts at offset ai[0] and may use the rest of the array.
    ByteWriter bytereader = new ByteWriter(abyte0, ai[0], abyte0.length - ai[0]);
    if(enabled)
    {
      lifetimeSeconds = bytereader.readInt();
      timestamp = bytereader.readInt();
      // The prefix length is one unsigned byte and the payload length a 16-bit count, so the
      // format holds at most 255 prefix bytes and 65535 payload bytes.
      int byte0 = bytereader.readByte() & 0xff;
      if(byte0 > 0)
        prefix = bytereader.readBytes(byte0);
      payload = bytereader.readBytes(bytereader.readUInt16());
      attributes.readFrom(bytereader);
    }
    ai[0] += bytereader.position();
  }

  public byte[] serialize()
  {
    ByteWriter bytewriter = new ByteWriter();
    if(enabled)
    {
      bytewriter.writeInt(lifetimeSeconds);
      bytewriter.writeInt(timestamp);
      bytewriter.writeByte(prefix.length);
      if(prefix.length > 0)
        bytewriter.writeBytes(prefix);
      bytewriter.writeUInt16(payload.length);
      bytewriter.writeBytes(payload);
      bytewriter.writeBytes(attributes.toBytes());
    }
    return bytewriter.toByteArray();
  }
}

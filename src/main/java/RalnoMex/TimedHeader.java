package RalnoMex;

class TimedHeader
{  
  public boolean enabled;
  public int lifetimeSeconds;
  public int timestamp;
  public byte prefix[];
  public byte payload[];
  public AttributeList attributes;
  
  public TimedHeader(boolean flag)
  {
  	enabled = true;
    lifetimeSeconds = 0x93a80;
    timestamp = 0;
    prefix = BaseCryptoProcessor.EMPTY;
    payload = BaseCryptoProcessor.EMPTY;
    attributes = new AttributeList();
    
    enabled = flag;
    timestamp = ByteUtil.bytesToInt(CipherUtil.randomBytes(4), 0, 4);
  }

  public void setFlags(int i)
  {
    Attribute attribute = attributes.getOrCreate(42, true);
    attribute.setInt(i);
  }

  public void parse(byte abyte0[], int ai[])
  {
    ByteWriter bytereader = new ByteWriter(abyte0, ai[0], abyte0.length - ai[0]);
    if(enabled)
    {
      lifetimeSeconds = bytereader.readInt();
      timestamp = bytereader.readInt();
      byte byte0 = bytereader.readByte();
      if(byte0 > 0)
        prefix = bytereader.readBytes(byte0);
      payload = bytereader.readBytes(bytereader.readLength());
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
      bytewriter.writeLength(payload.length);
      bytewriter.writeBytes(payload);
      bytewriter.writeBytes(attributes.toBytes());
    }
    return bytewriter.toByteArray();
  }
}

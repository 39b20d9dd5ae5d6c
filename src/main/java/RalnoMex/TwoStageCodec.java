/*
 * Encodes a header and then a body into one buffer written under tag 48, and decodes them in the
 * same order.
 */
package RalnoMex;

class TwoStageCodec extends BaseCodec
{
  ByteSource headerCodec = new ByteSource();
  ByteSource bodyCodec = new ByteSource();

  public TwoStageCodec()
  {
    super();
    tag = 48;
  }

  @Override
  public void writeTo(BinaryWriter sink)
    throws ParseException
  {
    BinaryWriter tmp = new BinaryWriter();

    headerCodec.writeTo(tmp);
    bodyCodec.writeTo(tmp);
    tmp.writeLength(tag);
    sink.write(tmp.toByteArray());
  }

  @Override
  protected int decode(byte[] buffer, int pos)
  {
    pos = headerCodec.readInto(buffer, pos);
    // Stops at the header while it is unfinished; the body is read only after it, then the tail.
    if(!headerCodec.finished)
      return pos;

    pos = bodyCodec.readInto(buffer, pos);
    return !bodyCodec.finished ? pos : readTail(buffer, pos);
  }
}

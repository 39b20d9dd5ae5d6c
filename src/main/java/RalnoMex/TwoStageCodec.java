package RalnoMex;

class TwoStageCodec extends BaseCodec
{
  LengthCodec headerCodec = new LengthCodec();
  BodyCodec bodyCodec = new BodyCodec();

  public TwoStageCodec()
  {
    super();
    fixedLength = 48;
  }

  @Override
  public void encodeTo(ByteSink sink)
    throws ParseException
  {
    ByteSink tmp = new ByteSink();

    headerCodec.encodeTo(tmp);
    bodyCodec.encodeTo(tmp);
    tmp.writeLength(fixedLength);
    sink.write(tmp.toBytes());
  }

  @Override
  protected int readLength(byte[] buffer, int pos)
  {
    pos = headerCodec.read(buffer, pos);
    if(!headerCodec.done)
      return pos;

    pos = bodyCodec.read(buffer, pos);
    return !bodyCodec.done ? pos : finish(buffer, pos);
  }
}

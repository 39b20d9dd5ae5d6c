package RalnoMex;

class NamedValueRecord extends RecordBase {
  private int flags;
  private ByteBuffer name = new ByteBuffer();
  private ByteBuffer value = new ByteBuffer();
  
  public NamedValueRecord() {
    init(20, false);
    flags = 0;
  }
  
  public int getFlags() { ensureParsed(); return flags; }
  
  public String getName() { ensureParsed(); return name.toText(); }

  public String getValue() { ensureParsed(); return value.toText(); }

  @Override
  protected void writeTo(ByteBuffer target) throws ParseException {
    ByteBuffer nameBuf = new ByteBuffer();
    ByteBuffer valueBuf = new ByteBuffer();
    writeString(nameBuf, name.toText());
    writeString(valueBuf, value.toText());
    writeInt(target, flags, 4);
    writeInt(target, nameBuf.length(), 2);
    writeInt(target, valueBuf.length(), 2);
    target.append(nameBuf.bytes(), nameBuf.length());
    target.append(valueBuf.bytes(), valueBuf.length());
  }

  @Override
  protected void parseBody() throws ParseException {
      flags = readInt(4);
      int nameLen = readInt(2);
      int valueLen = readInt(2);
      name.clear();
      readInto(name, nameLen);
      value.clear();
      readInto(value, valueLen);
  }

  @Override
  public String toString() {
    super.toString();
    builder.append("\r\n\t\t\tFlags: ");
    builder.append(getFlags());
    builder.append("\r\n\t\t\tName: ");
    builder.append(getName());
    builder.append("\r\n\t\t\tValue: ");
    builder.append(getValue());
    return builder.toText();
  }
}

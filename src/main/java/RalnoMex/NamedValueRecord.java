/*
 * Packet holding a flags word and a name/value text pair. writeBody and parseBody share one
 * layout: 4-byte flags, 2-byte name length, 2-byte value length, then the name bytes and the value
 * bytes. The getters call ensureParsed first, so fields are filled from the raw packet only on
 * first access.
 */
package RalnoMex;

class NamedValueRecord extends AbstractPacket {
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
  protected void writeBody(ByteBuffer target) throws ParseException {
    // Name and value are encoded into scratch buffers first so that their byte lengths are known
    // before the header is written.
    ByteBuffer nameBuf = new ByteBuffer();
    ByteBuffer valueBuf = new ByteBuffer();
    writeString(nameBuf, name.toText());
    writeString(valueBuf, value.toText());
    writeValue(target, flags, 4);
    writeValue(target, nameBuf.length(), 2);
    writeValue(target, valueBuf.length(), 2);
    target.append(nameBuf.toByteArray(), nameBuf.length());
    target.append(valueBuf.toByteArray(), valueBuf.length());
  }

  @Override
  protected void parseBody() throws ParseException {
      flags = readValue(4);
      int nameLen = readValue(2);
      int valueLen = readValue(2);
      // The buffers are cleared before reading so that a second parse does not append to earlier
      // content.
      name.clear();
      readBytes(name, nameLen);
      value.clear();
      readBytes(value, valueLen);
  }

  @Override
  public String toString() {
    // The returned string is ignored, and the text is taken from the shared output buffer after
    // the fields are appended.
    super.toString();
    output.append("\r\n\t\t\tFlags: ");
    output.append(getFlags());
    output.append("\r\n\t\t\tName: ");
    output.append(getName());
    output.append("\r\n\t\t\tValue: ");
    output.append(getValue());
    return output.toText();
  }
}

/*
 * Packet holding a one-byte public-key algorithm, a one-byte hash algorithm and the remaining hash
 * bytes. Each getter calls ensureParsed first, so the body is parsed on demand, and writeBody
 * emits the same layout that parseBody reads.
 */
package RalnoMex;

class PublicKeyDigest extends AbstractPacket
{
  private int keyAlgorithm;
  private int hashAlgorithm;
  private ByteBuffer hashBody;

  public PublicKeyDigest()
  {
    super();
    hashBody = new ByteBuffer();
    init(31, false);
    keyAlgorithm = 0x00;
    hashAlgorithm = 0x00;
  }

  public int getKeyAlgorithm()
  {
    ensureParsed();
    return keyAlgorithm;
  }

  public int getHashAlgorithm()
  {
    ensureParsed();
    return hashAlgorithm;
  }

  public byte[] getHashBytes()
  {
    ensureParsed();
    return hashBody.toByteArray();
  }

  public int getHashLength()
  {
    ensureParsed();
    return hashBody.length();
  }

  @Override
  protected void writeBody(ByteBuffer buffer)
    throws ParseException
  {
    writeValue(buffer, keyAlgorithm, 1);
    writeValue(buffer, hashAlgorithm, 1);
    buffer.append(hashBody.toByteArray(), hashBody.length());
  }

  @Override
  protected void parseBody()
    throws ParseException
  {
    this.keyAlgorithm = readValue(1);
    this.hashAlgorithm = readValue(1);
    // Cleared so a reparse replaces the earlier hash bytes rather than appending to them.
    hashBody.clear();
    // Reads with -1 as the length once the two algorithm bytes are consumed.
    readBytes(hashBody, -1);
  }

  @Override
  public String toString()
  {
    // Called for its effect on the shared output buffer, which the lines below extend with
    // algorithm names and a hex dump.
    super.toString();
    output.append("\r\n\t\t\tPublic-key Algorithm: ");
    output.append(PgpText.keyAlgorithmName(getKeyAlgorithm()));
    output.append("\r\n\t\t\tHash Algorithm: ");
    output.append(PgpText.hashAlgorithmName(getHashAlgorithm()));
    output.append("\r\n\t\t\tHash: ");
    PgpText.appendHex(getHashBytes(), getHashLength(), output);
    return output.toText();
  }
}

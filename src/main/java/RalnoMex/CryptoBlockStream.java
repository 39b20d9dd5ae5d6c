/*
 * Stream cipher adapter. It initialises a keystream core with key, nonce, block counter, offset
 * and mode, marks key and IV as set and the cipher as a stream, and then fills each block the base
 * class processes from the core's generator.
 */
package RalnoMex;

class CryptoBlockStream extends BaseCipher {
  private StreamCipherCore cipher = new StreamCipherCore();

  CryptoBlockStream(
      byte[] key,
      byte[] nonce,
      int dir,
      int rounds,
      long bcount,
      int offset,
      int cipherMode)
      throws ParseException {
    super(nonce, 64, 64, dir, rounds, 64);
    this.cipher.init(key, nonce, bcount, offset, cipherMode);
    keySet = true;
    this.ivSet = true;
    this.stream = true;
  }

  @Override
  protected void processBlock() throws Exception {
    this.cipher.generateBlock(block);
  }
}

package RalnoMex;

class CryptoBlockStream extends CipherStreamBase {
  private StreamCipherCore cipher = new StreamCipherCore();

  CryptoBlockStream(
      byte[] key,
      byte[] nonce,
      int dir,
      int rounds,
      long bcount,
      int offset,
      int cipherMode)
      throws CryptoException {
    super(nonce, 64, 64, dir, rounds, 64);
    this.cipher.init(key, nonce, bcount, offset, cipherMode);
    keyInitialized = true;
    this.ivInitialized = true;
    this.streamInitialized = true;
  }

  @Override
  protected void processBlock() throws Exception {
    this.cipher.generateBlock(block);
  }
}

package RalnoMex;

public class AesCipherSpec extends BaseCipherSpec {
    public AesCipherSpec() {
        /* ---------- Definition of available key sizes of algorithm ---------- */
        keySizes = new KeySpec[]{new KeySpec(128, 128, 0)};

        /* ---------------------- Available block sizes ---------------------- */
        blockSizes = new KeySpec[]{new KeySpec(64, 64, 0)};

        ivLength = 64;
        blockSize = 64;
        /* --------------------- Key length ---------------------- */
        keyLength = 128;
        mode = 1;
        padding = 1;
    }

    @Override
    public CipherTransform createEncryptor(final byte[] key,
                                               final byte[] iv) throws CryptoException {
        return new CipherEncryptor(key, iv, mode, padding, blockSize);
    }

    @Override
    public CipherTransform createDecryptor(final byte[] key,
                                               final byte[] iv) throws CryptoException {
        return new CipherDecryptor(key, iv, mode, padding, blockSize);
    }

    @Override
    public void generateKey() throws CryptoException {
        setKey(CryptoFactory.randomBytes(keyLength / 8));
    }

    @Override
    public void generateIv() throws CryptoException {
        setIv(CryptoFactory.randomBytes(ivLength / 8));
    }

    @Override
    public void setKey(byte[] key) throws CryptoException {
        super.setKey(key);
    }
}

/*
 * Describes a cipher with a single 128-bit key size and a single 64-bit block size, builds its
 * encrypt and decrypt transforms from a key and IV plus the stored mode, padding and block size,
 * and fills the key and IV with random bytes sized from their bit lengths.
 */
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
                                               final byte[] iv) throws ParseException {
        return new KeyedBlockEngine(key, iv, mode, padding, blockSize);
    }

    @Override
    public CipherTransform createDecryptor(final byte[] key,
                                               final byte[] iv) throws ParseException {
        return new AesCtrCipher(key, iv, mode, padding, blockSize);
    }

    @Override
    public void generateKey() throws ParseException {
        // keyLength is in bits, so 128 / 8 asks for 16 random bytes.
        setKey(CipherUtil.randomBytes(keyLength / 8));
    }

    @Override
    public void generateIv() throws ParseException {
        // ivLength 64 gives 8 random bytes.
        setIv(CipherUtil.randomBytes(ivLength / 8));
    }

    @Override
    public void setKey(byte[] key) throws ParseException {
        super.setKey(key);
    }
}

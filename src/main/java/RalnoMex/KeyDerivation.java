package RalnoMex;

/// Derives a key from symmetric key material by employing an iterative process to produce 
/// a sufficient amount of key material
public class KeyDerivation extends DeriveBytesBase 
{
	//	Hash algorithm used
	private String hashAlgorithm = "SHA1";

	/// Sets the hash algorithm to use when deriving the key
	public void setHashAlgorithm(String value) throws Exception 
	{
		if (value == null) 
		{
			throw new IllegalArgumentException("value");
		}

		this.hashAlgorithm = value;
	}

	/**
	 * Output is made of blocks, each the hash of the seed followed by a 4-byte big-endian counter
	 * starting at 0. With a 20-byte digest and cbReturn 50, counters 0, 1 and 2 give 20, 20 and 10
	 * bytes.
	 */
	public byte[] deriveBytes(byte[] rgbSeed, int cbReturn) throws ParseException 
	{
		if (rgbSeed == null) 
		{
			throw new IllegalArgumentException("rgbSeed");
		}

		if (cbReturn < 0) 
		{
			throw new IndexOutOfBoundsException("Argument cannot be neagtive (cbReturn).");
		}

		// A cbReturn of 0 skips the loop and returns an empty array.
		byte[] result = new byte[cbReturn];

		Digest readDigest = CryptoFactory.createDigest(this.hashAlgorithm);
		byte[] subKey = new byte[4];
		int pos = 0;
		int outputCount = 0;

		// The size is divided by 8, so it is taken as a bit count.
		int readDigestLen = (CryptoFactory.getDigestSize(readDigest) / 8);

		while (outputCount < cbReturn) {
			// big-endian block counter
			subKey[0] = (byte) (pos >> 24);
			subKey[1] = (byte) (pos >> 16);
			subKey[2] = (byte) (pos >> 8);
			subKey[3] = (byte) (pos);

			byte[] blockOutput = new byte[rgbSeed.length];

			// hash the seed followed by the counter
			readDigest.transformBlock(rgbSeed, 0, rgbSeed.length, blockOutput, 0);
			readDigest.transformFinalBlock(subKey, 0, 4);

			byte[] digest = CryptoFactory.getHash(readDigest);

			// The last block is cut short to fill exactly cbReturn bytes.
			if (readDigestLen <= (cbReturn - outputCount)) {
				System.arraycopy(digest, 0, result, outputCount, readDigestLen);
			} else {
				System.arraycopy(digest, 0, result, outputCount, (cbReturn - outputCount));
			}

			readDigest.reset();

			// This may pass cbReturn on the last block, which only ends the loop.
			outputCount += readDigestLen;
			++pos;
		}

		return result;
	}

}

package RalnoMex;

/**
 * This class provides a set of utility methods that are used to support the processing engine.
 * All of the methods are provided as static methods so the class doesn't have to be instantiated
 * every time a call is necessary.
 */
public class SshCipherSizes {
	/**
	 * This method is responsible for getting the size of the cipher block from the defined 
	 * encryption algorithm.
	 * 
	 * @param encryption Encryption algorithm.
	 * @return The size of the encryption algorithm block.
	 * @throws ProcessingException Throws an exception if the encryption algorithm is not 
	 * supported.
	 */
	public static int getCipherBlockSize(String encryption) throws ParseException {
		// Names are matched exactly and case-sensitively. A null name throws NullPointerException.
		if (encryption.equals("aes256-cbc") || encryption.equals("aes256-ctr") || encryption.equals("aes192-cbc") || encryption.equals("aes192-ctr") || encryption.equals("aes128-cbc") || encryption.equals("aes128-ctr")) {
			return 16;
		} else if (encryption.equals("3des-cbc") || encryption.equals("3des-ctr")) {
			return 8;
		} else if (encryption.equals("cast128-cbc")) {
			return 8;
		} else if (encryption.equals("blowfish-cbc")) {
			return 8;
		} else if (encryption.equals("arcfour") || encryption.equals("arcfour128") || encryption.equals("arcfour256")) {
			// These are stream ciphers with no block, so 0 is returned.
			return 0;
		} else if (encryption.equals("aes128-gcm@openssh.com") || encryption.equals("aes256-gcm@openssh.com") || encryption.equals("AEAD_AES_128_GCM") || encryption.equals("AEAD_AES_256_GCM")) {
			return 12;
		} else if (encryption.equals("chacha20-poly1305@openssh.com")) {
			return 8;
		} else {
			String msg = "Cipher algorithm \"" + encryption + "\" not supported.";
			throw new ParseException(1005, msg);
		}
	}

	/**
	 * This method is responsible for getting the key length from the defined encryption 
	 * algorithm.
	 * 
	 * @param encryption Encryption algorithm.
	 * @return The key length of the encryption algorithm.
	 * @throws ProcessingException Throws an exception if the encryption algorithm is not 
	 * supported.
	 */
	public static int getCipherKeyLength(String encryption) throws ParseException {
		if (encryption.equals("aes256-cbc") || encryption.equals("aes256-ctr") || encryption.equals("aes256-gcm@openssh.com") || encryption.equals("AEAD_AES_256_GCM")) {
			return 32;
		} else if (encryption.equals("aes192-cbc") || encryption.equals("aes192-ctr")) {
			return 24;
		} else if (encryption.equals("aes128-cbc") || encryption.equals("aes128-ctr") || encryption.equals("aes128-gcm@openssh.com") || encryption.equals("AEAD_AES_128_GCM")) {
			return 16;
		} else if (encryption.equals("3des-cbc") || encryption.equals("3des-ctr")) {
			// Triple DES uses three 8-byte keys, 24 bytes in all.
			return 24;
		} else if (encryption.equals("cast128-cbc")) {
			return 16;
		} else if (encryption.equals("blowfish-cbc")) {
			return 16;
		} else if (encryption.equals("arcfour") || encryption.equals("arcfour128")) {
			return 16;
		} else if (encryption.equals("arcfour256")) {
			return 32;
		} else if (encryption.equals("chacha20-poly1305@openssh.com")) {
			// This cipher takes 64 bytes of key material, used as two 32-byte keys.
			return 64;
		} else {
			String msg = "Cipher algorithm \"" + encryption + "\" not supported.";
			throw new ParseException(1005, msg);
		}
	}

	/**
	 * This method is responsible for getting the length of the Message Authentication Code 
	 * (MAC) from the defined algorithm.
	 * 
	 * @param macAlgorithm MAC algorithm.
	 * @param etm Flag indicating encrypt-then-mac mode.
	 * @return The length of the MAC based upon the algorithm.
	 * @throws ProcessingException Throws an exception if the MAC algorithm is not supported.
	 */
	public static int getMacLength(String macAlgorithm, boolean etm) throws ParseException {
		// Matching is by prefix, so suffixed names such as etm variants share the base length. The
		// etm flag does not change the result.
		if (macAlgorithm.startsWith("hmac-sha1")) {
			return 20;
		} else if (macAlgorithm.startsWith("hmac-md5")) {
			return 16;
		} else if (macAlgorithm.startsWith("hmac-sha2-256")) {
			return 32;
		} else if (macAlgorithm.startsWith("hmac-sha2-512")) {
			return 64;
		} else if (macAlgorithm.startsWith("hmac-ripemd160")) {
			return 20;
		} else if (macAlgorithm.startsWith("umac-")) {
			// Every name starting with umac- gets 16.
			return 16;
		} else {
			String msg = "HMAC algorithm \"" + macAlgorithm + "\" not supported.";
			throw new ParseException(1005, msg);
		}
	}
}

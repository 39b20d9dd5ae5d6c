package RalnoMex;

/**
 * The base of the crypto processors; here the constants the TLS and OpenPGP pieces share.
 */
class BaseCryptoProcessor
{
	/** No bytes: the value of an empty field. */
	public static final byte[] EMPTY_BYTES = new byte[0];

	/** The OpenPGP hash algorithm ids in order of preference: SHA-512, SHA-384, SHA-256, SHA-224, SHA-1. */
	public static final byte[] HASH_IDS = { 10, 9, 8, 11, 2 };
}

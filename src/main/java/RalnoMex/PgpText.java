package RalnoMex;

/**
 * The names of OpenPGP algorithm ids (RFC 4880 9.1 and 9.4, RFC 9580 9.1) for the dumps of packets.
 */
class PgpText
{
	public static String keyAlgorithmName(int id)
	{
		switch (id)
		{
		case 1: return "RSA (Encrypt or Sign)";
		case 2: return "RSA Encrypt-Only";
		case 3: return "RSA Sign-Only";
		case 16: return "Elgamal (Encrypt-Only)";
		case 17: return "DSA";
		case 18: return "ECDH";
		case 19: return "ECDSA";
		case 22: return "EdDSA";
		case 25: return "X25519";
		case 26: return "X448";
		case 27: return "Ed25519";
		case 28: return "Ed448";
		default: return "Unknown (" + id + ")";
		}
	}

	public static String hashAlgorithmName(int id)
	{
		switch (id)
		{
		case 1: return "MD5";
		case 2: return "SHA1";
		case 3: return "RIPEMD160";
		case 8: return "SHA256";
		case 9: return "SHA384";
		case 10: return "SHA512";
		case 11: return "SHA224";
		case 12: return "SHA3-256";
		case 14: return "SHA3-512";
		default: return "Unknown (" + id + ")";
		}
	}

	/**
	 * Appends the first count bytes as hexadecimal digits (upper case).
	 */
	public static void appendHex(byte[] data, int count, ByteBuffer output)
	{
		output.append(ByteUtil.toHex(ByteUtil.subArray(data, 0, count)));
	}
}

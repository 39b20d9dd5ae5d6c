package RalnoMex;

/**
 * The signature fields a new OpenPGP certification gets when no signature gives them: subpackets (length,
 * type, body) and the signature type.
 */
class SubpacketTypes
{
	/**
	 * Signature Creation Time (2): now, in seconds since 1970.
	 */
	public static byte[] creationTime()
	{
		return ByteUtil.concat(new byte[] { 5, 2 }, ByteUtil.intToBytes((int) ByteUtil.currentTime()));
	}

	/**
	 * Key Expiration Time (9): 0, the key does not expire.
	 */
	public static byte[] expirationTime()
	{
		return new byte[] { 5, 9, 0, 0, 0, 0 };
	}

	/**
	 * The signature type: 0x13, positive certification of a user id.
	 */
	public static byte[] signatureType()
	{
		return new byte[] { 0x13 };
	}
}

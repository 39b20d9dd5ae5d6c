package RalnoMex;

/**
 * Defaults of new OpenPGP signatures.
 */
class PacketDefaults
{
	/** Key Flags subpacket (27): the key certifies and signs (0x03). */
	public static final byte[] keyFlags = { 3, 27, 0x03, 0x00 };
}

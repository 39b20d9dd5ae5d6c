package RalnoMex;

/**
 * Checks of the OpenPGP records.
 */
class Validation
{
	/**
	 * Whether there is nothing: null, or a packet that holds no bytes.
	 */
	public static boolean isNull(Object value)
	{
		return value == null || (value instanceof BasePacket && ((BasePacket) value).getLength() == 0);
	}
}

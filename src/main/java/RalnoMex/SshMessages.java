package RalnoMex;

/**
 * SSH connection-layer messages (RFC 4254).
 */
class SshMessages
{
	/**
	 * A message of the type given (90 CHANNEL_OPEN, 93 WINDOW_ADJUST, 94 DATA, 96 EOF, 97 CLOSE, 98 REQUEST,
	 * 99 SUCCESS, 100 FAILURE), its type byte written: the caller writes the rest.
	 */
	public static ByteWriter newMessage(byte type)
	{
		ByteWriter message = new ByteWriter();
		message.writeByte(type);
		return message;
	}
}

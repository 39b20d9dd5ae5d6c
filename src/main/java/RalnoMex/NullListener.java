package RalnoMex;

/**
 * Listener that ignores all callbacks.
 */
class NullListener implements DataListener
{
	/**
	 * Ignores received data.
	 */
	@Override
	public void onData(byte[] buffer, String data, String trace, String encoding, boolean[] sign)
	{
	}

	/**
	 * Ignores log messages.
	 * 
	 * @param message
	 *            message received
	 */
	@Override
	public void onLog(String message)
	{
	}
}

package RalnoMex;

/**
 * Receives data and log messages.
 */
interface DataListener {
	public void onData(byte[] buffer, String data, String trace, String encoding, boolean[] sign);
	public void onLog(String message);
}

/*
 * Declares the callbacks a transfer listener implements: start and end of a transfer, progress and
 * transferred data, headers, log messages and errors.
 */
package RalnoMex;

interface MllpReceiverListener extends BaseListener {
	public void onStartTransfer(int direction);
	public void onError(int errorCode, String description);
	public void onHeader(String field, String value);
	public void onLog(int level, String message, String sender);
	public void onProgress(int direction, long position, long size, int percentDone);
	public void onEndTransfer(int direction);
	public void onTransfer(int direction, long position, int percentDone, byte[] data);
}

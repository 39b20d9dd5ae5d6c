package RalnoMex;

/**
 * Receives a ShellChannel's events: status texts, warnings, errors, and what the command writes to its
 * standard output and standard error.
 */
public interface ChannelListener
{
	public void onStatus(int statusCode, String statusText);
	public void onWarning(int statusCode, String statusText);
	public void onError(int statusCode, String statusText);
	public void onStdout(byte[] data);
	public void onStderr(byte[] data);
}

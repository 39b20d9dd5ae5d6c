package RalnoMex;

public interface HttpSetup
{
	/**
	 * The URL to send to: http[s]://host:port?query.
	 */
	void setUrl(String host, int port, String query, boolean secure);
}

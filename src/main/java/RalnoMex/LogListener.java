package RalnoMex;

/**
 * What a crypto processor reports: an error or log line with its level, a text (as a MIME header: name,
 * value and the file it is about) and data (as a MIME part).
 */
interface LogListener
{
	void reportError(int level, String message);

	void reportText(String name, String value, String file, String fileName);

	void reportData(String contentType, String subContentType, String fileName, byte[] data);
}

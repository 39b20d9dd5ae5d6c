/*
 * Destination for byte ranges, written plain or through writeEncrypted, with flush and a settable
 * Handler.
 */
package RalnoMex;

public interface ByteSink 
{
	void flush();


	void write(byte[] data, int srcindex, int len);


	void writeEncrypted(byte[] newData, int i, int length);


	void setHandler(Handler chBase);
}

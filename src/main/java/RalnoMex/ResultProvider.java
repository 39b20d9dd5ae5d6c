package RalnoMex;

import java.util.List;

/**
 * An operation whose result comes in parts (an upload): it can be cancelled, and tells its records and
 * their text.
 */
public interface ResultProvider
{
	void cancel() throws Exception;

	List<ResponseBuilder> getRecords() throws Exception;

	String getResultText();
}

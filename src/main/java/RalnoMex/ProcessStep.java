package RalnoMex;

/**
 * A step of a process, run on a thread of its own.
 */
public interface ProcessStep
{
	int getIndex();

	void execute() throws ApiException;
}

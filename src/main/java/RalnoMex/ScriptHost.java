package RalnoMex;

/**
 * Where a script's variables are defined (BatchBuffer flushes its queued definitions to it).
 */
public interface ScriptHost
{
	void defineVariable(String name, String value, String readOnly);
}

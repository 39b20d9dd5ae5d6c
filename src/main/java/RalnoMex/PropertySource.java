package RalnoMex;

/**
 * Where settings are read by constant (ConnectionProperty).
 */
public interface PropertySource
{
	Object getProperty(ConnectionProperty name);
}

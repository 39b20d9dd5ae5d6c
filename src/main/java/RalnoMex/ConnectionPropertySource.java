package RalnoMex;

/**
 * A table of connection properties, 19 entries a property (name, display name, type, default, choices,
 * description, ..., category, public, sensitivity, ...).
 */
public interface ConnectionPropertySource
{
	String[] getProperties();
}

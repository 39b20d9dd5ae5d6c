package RalnoMex;

/**
 * The connection a query runs on, as the expressions see it.
 */
public interface Session
{
	TypeFactory getTypeFactory();
}

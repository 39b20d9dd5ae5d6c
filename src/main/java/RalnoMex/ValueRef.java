package RalnoMex;

/**
 * A reference value (kind 1: a sheet reference) that compares by its number.
 */
public interface ValueRef
{
	int getKind();

	long toLong();
}

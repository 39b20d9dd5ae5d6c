/*
 * Two parallel int arrays of one fixed capacity, with a public count of entries in use.
 */
package RalnoMex;

public final class IntArrayPair 
{
	IntArrayPair( int initialSize ) 
	{
		keys = new int[initialSize];
		values = new int[initialSize];
	}
	public final int[] keys;
	public final int[] values;
	public int size = 0;
}

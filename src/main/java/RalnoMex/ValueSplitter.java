/*
 * Declares one operation that splits a value by a pattern and flags.
 */
package RalnoMex;

public interface ValueSplitter {
	String[] split(String value, String regex, String flags);
}

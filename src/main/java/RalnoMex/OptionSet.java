package RalnoMex;

import java.util.Hashtable;

/**
 * The options given with a table of a query: the values of the inputs of its script that the WHERE sets
 * (lower-case input name to its value).
 */
public class OptionSet extends Hashtable<String, String>
{
}

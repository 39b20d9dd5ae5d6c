package RalnoMex;

import java.util.Hashtable;

/**
 * What an operation keeps between the pages of its request.
 */
public class RequestCache extends Hashtable<String, String>
{
}

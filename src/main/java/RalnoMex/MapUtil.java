package RalnoMex;

import java.util.Hashtable;

/**
 * Helpers for Hashtables keyed by text.
 */
class MapUtil {
	public static void put(Hashtable table, String key, Object value) {
		table.put(key, value);
	}
	
	public static Object get(Hashtable table, String key) {
		return table.get(key);
	}
}

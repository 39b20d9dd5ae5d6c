package RalnoMex;

/**
 * What a NamedValue holds as its value.
 */
public class ValueHolder {
}

package RalnoMex;

/**
 * What the named values (as NamedValue) are.
 */
public class BaseValue {
}

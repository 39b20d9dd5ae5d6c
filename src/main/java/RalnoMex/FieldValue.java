package RalnoMex;

/**
 * The value of a field of a row read from a source.
 */
public interface FieldValue
{
}

package RalnoMex;

/**
 * What a formula function gives: a value, the cell of an array (IndexedCell) or nothing (ValueFactory.EMPTY).
 */
public interface Result
{
}

package RalnoMex;

/**
 * A filter on the slices of a time span (its start or its end).
 */
public interface SliceFilter
{
}

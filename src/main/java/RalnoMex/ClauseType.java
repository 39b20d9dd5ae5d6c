package RalnoMex;

/**
 * The clause of a statement a part belongs to.
 */
public enum ClauseType
{
	Where
}

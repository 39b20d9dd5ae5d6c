package RalnoMex;

/**
 * The clause of a statement a part belongs to; CRITERIA is the condition sent to a table's read.
 */
public enum ClauseType
{
	Where, CRITERIA
}

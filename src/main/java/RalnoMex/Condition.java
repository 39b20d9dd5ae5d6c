package RalnoMex;

/**
 * A condition of a statement (WHERE): a comparison, or conditions joined with AND, OR, NOT.
 */
public abstract class Condition extends Identifier implements ConditionGroup
{
}

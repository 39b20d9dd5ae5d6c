package RalnoMex;

/**
 * A condition, as a group of the conditions it joins.
 */
public interface ConditionGroup
{
}

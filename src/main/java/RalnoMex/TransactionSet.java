package RalnoMex;

/**
 * A transaction set of an EDI schema (kind 3, a group): the loops and segments of one message type.
 */
public class TransactionSet extends Segment
{
    public TransactionSet()
    {
        reset(3);
    }
}

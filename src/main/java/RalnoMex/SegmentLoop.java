package RalnoMex;

/**
 * A loop of an EDI schema (kind 2): a group of segments that repeats.
 */
public class SegmentLoop extends Segment
{
    public SegmentLoop()
    {
        reset(2);
    }
}

package RalnoMex;

/**
 * A segment of an EDI schema (kind 1) with its tag, as N1 or BEG.
 */
public class ElementNode extends Segment
{
    private String tag;

    public ElementNode(String tag)
    {
        this.tag = tag;
    }

    @Override
    public String getTag()
    {
        return tag;
    }
}

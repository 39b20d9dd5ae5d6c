package RalnoMex;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a segment or loop of a schema.
 */
class Segment extends BaseObject
{
	private String name = "";
	private int minOccurs = 1;
	private int maxOccurs = 1;
	private boolean found = false;
	private int index = -1;

	private String value = "";
	private Segment parent = null;
    /**
     * Kind 3 is tested by isGroupAt but is set only through reset or a subclass.
     */
    private int kind = 1; //Segment: 1, Loop: 2

	private List<Segment> children = new ArrayList<Segment>();

    /**
     * Creates an empty segment/loop
     */
	public Segment()
	{
	}

    /**
     * Resets the existing segment to contain no children or values
     * @param kind 1 for segment, 2 for loop
     */
	public void reset(int kind)
	{
		// Restores the constructor defaults with the given kind. Removed children keep their
		// parent links.
		children.clear();
		name = "";
        value = "";
		parent = null;
		minOccurs = 1;
		maxOccurs = 1;
		found = false;
		index = -1;
        this.kind = kind;
	}

    /**
     * Gets the type of the segment
     * @return 1 for segment, 2 for loop
     */
    public int getKind()
    {
        return kind;
    }

    /**
     * Gets the tag of this segment
     * @return Child tag
     */
    public String getTag()
    {
        // The tag is empty here, so messages and toString show no tag unless a subclass overrides
        // it.
        return "";
    }

    /**
     * Returns the name of this segment or loop
     * @return Segment's name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name for this segment or loop
     * @param name The new name of this segment/loop
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Sets the minimum and maximum number of occurrences (0 or less: no maximum)
     */
    public void setOccurs(int minOccurs, int maxOccurs)
    {
        // Neither bound is checked against the other.
        this.minOccurs = minOccurs;
        this.maxOccurs = maxOccurs;
    }

    /**
     * Gets the minimum number of occurrences for this segment or loop
     */
    public int getMinOccurs()
    {
        return minOccurs;
    }

    /**
     * Gets the maximum number of occurrences for this loop or segment
     */
    public int getMaxOccurs()
    {
        return maxOccurs;
    }

    /**
     * Determines if this segment/loop is optional
     * @return true if the minimum number of occurrences is zero or less.
     */
    public boolean isOptional()
    {
        return getMinOccurs() <= 0;
    }

    /**
     * Determines if a previous parse iteration has processed this segment
     */
    public boolean isFound()
    {
        return found;
    }

    /**
     * Gets the index for this segment/loop, or -1 if it is of variable length
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * Returns the actual value of this segment
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Returns this node's parent
     */
    public Segment getParent()
    {
        return parent;
    }

    protected void setParent(Segment parent)
    {
        this.parent = parent;
    }

    /**
     * Gets the number of children for this segment
     */
    public int getChildCount()
    {
        return children.size();
    }

    /**
     * Adds a child segment or loop at the end
     */
    public void addChild(Segment child)
    {
        // The child is not removed from an earlier parent's list; adding it twice lists it twice.
        child.setParent(this);
        children.add(child);
    }

    /**
     * Gets a child segment at the given index
     * @param position Position of child to get.
     * @return Child segment at given position.
     */
    public Segment getChild(int position)
    {
        return children.get(position);
    }

    /**
     * Gets the child of this segment, as a data segment
     * @param position The position of the child
     * @return Segment at the given position
     */
    public ElementNode getSegmentChild(int position)
    {
        // These typed getters cast and throw ClassCastException when the child is another type. An
        // out-of-range position throws before any null check.
        return (ElementNode)getChild(position);
    }

    /**
     * Gets the child of this segment, as a loop
     * @param position The position of the child
     * @return Loop at the given position
     */
    public SegmentLoop getLoopChild(int position)
    {
        return (SegmentLoop)getChild(position);
    }

    /**
     * Gets the child of this segment, as a transaction set
     * @param position The position of the child
     * @return Transaction set at the given position
     */
    public TransactionSet getTransactionChild(int position)
    {
        return (TransactionSet)getChild(position);
    }

    /**
     * Checks if child at position is a loop
     * @param position Position of child to check
     * @return true if child is a loop
     */
    public boolean isLoopAt(int position)
    {
        Segment seg = getChild(position);

        return seg != null && seg.getKind() == 2;
    }

    /**
     * Checks if child at position is a group
     * @param position Position of child to check
     * @return true if child is a group.
     */
    public boolean isGroupAt(int position)
    {
        Segment seg = getChild(position);

        return seg != null && seg.getKind() == 3;
    }

    /**
     * Reports the fact that this segment or loop was missing, although required.
     */
    public void reportMissing(ValidationListener listener, int position, String transactionId, int lineNo, int segCount)
    {
        if (listener == null)
            return;

        // Kind 2 is called a loop in the text and any other kind a segment. Code 30 is used only
        // for kind 1, and 31 for all others.
        String msg = "The " + (getKind() == 2 ? "loop" : "segment") + " " + getName() + " with tag " + getTag() +
                    " is required, but was not found.";
        if (!StringUtils.isEmpty(transactionId))
        {
            msg += "(Error processing segment: " + transactionId + ")";
        }

        if (getKind() == 1)
            listener.reportError(30, msg, position, transactionId, "000", "3", "", 0, 
                        lineNo, segCount); //Segment missing
        else
            listener.reportError(31, msg, position, transactionId, "000", "I7", "", 0,
                        lineNo, segCount); //Loop missing
    }

    /**
     * Reports at most one problem per call. Over-max fires only at exactly max + 1, so for max 2 a
     * count of 3 reports and 4 does not. Max 0 or less skips that check.
     */
    public void reportCount(ValidationListener listener, int count, int position, String transactionId, int lineNo, int segCount)
    {
        if (listener == null)
            return;

        String name = (getKind() == 2 ? "Loop" : "Segment") + " " + getName();
        if (getMaxOccurs() > 0 && count == getMaxOccurs() + 1)
        {
            //count + 1, because we check if we go for maxOccurs to the next element, which is counted above max.
            listener.reportError(32, name + " has more occurences that allowed by schema (" + getMaxOccurs() + ")", position, transactionId, "000", getKind() == 2 ? "4" : "5", "", 0, 
                        lineNo, segCount); //Over maxOccurs
        }
        else if (count < getMinOccurs())
        {
            listener.reportError(33, name + " has fewer occurences that allowed by schema (" + getMinOccurs() + ")", position, transactionId, "000", getKind() == 2 ? "I7" : "I8", "", 0, 
                        lineNo, segCount); //Under minOccurs
        }
    }

    @Override
    public String toString()
    {
        // An empty tag with the default occurrences gives "[1,1]".
        return getTag() + "[" + getMinOccurs() + "," + getMaxOccurs() + "]";
    }
}

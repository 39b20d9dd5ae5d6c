/*
 * Describes how work is split into slices: a type plus a slice count. The constructor adjusts the
 * count by type. RestrictedIn and Vertical get at least 1. EvaluativeIn with exactly one slice
 * becomes RestrictedIn. None and Ultimate keep -1. TimeSpan is rejected during construction.
 */
package RalnoMex;

public class SlicingMode
{
  public static enum SlicingType
  {
    None, RestrictedIn, EvaluativeIn, Ultimate, Vertical, TimeSpan;
  }
  
  private int slices = -1;
  private SlicingType type = SlicingType.None;
  
  public SlicingMode(SlicingType streamingmodetype)
  {
    this(streamingmodetype, -1);
  }

  public SlicingMode(SlicingType slicingType, int slices)
  {
    if(slicingType == SlicingType.RestrictedIn || slicingType == SlicingType.Vertical)
    {
      this.slices = slices;
      // For example, new SlicingMode(Vertical, 0) stores 1 slice.
      if(this.slices <= 0)
        this.slices = 1;
    }
    else if(slicingType == SlicingType.EvaluativeIn)
    {
      this.slices = slices;
      // EvaluativeIn keeps any other count as given, including zero or negatives.
      if(this.slices == 1)
        slicingType = SlicingType.RestrictedIn;
    }
    
    this.type = slicingType;
    // checkType is protected, so a subclass can override which types it rejects.
    checkType(slicingType);
  }

  protected void checkType(SlicingType streamingmodetype)
  {
    if(streamingmodetype == SlicingType.TimeSpan)
      throw new RuntimeException("Slicing type cannot be Restriction.TimeSpan in the SlicingMode instance. You need to create an instance of TimeSpanSlicingMode instead.");
    
    return;
  }

  public boolean isActive()
  {
    return type != SlicingType.None;
  }

  public boolean isRestricted()
  {
    // Both In types count as restricted; isEvaluative tells them apart.
    return type == SlicingType.RestrictedIn || type == SlicingType.EvaluativeIn;
  }

  public boolean isEvaluative()
  {
    return type == SlicingType.EvaluativeIn;
  }

  public boolean isVertical()
  {
    return type == SlicingType.Vertical;
  }

  public int getSlices()
  {
    return slices;
  }

  @Override
  public String toString()
  {
    return "<SlicingMode:" + type + "(" + slices + ")>";
  }

  @Override
  public boolean equals(Object obj)
  {
    // Two modes are equal only when both type and slice count match.
    return obj instanceof SlicingMode && ((SlicingMode)obj).type == type && ((SlicingMode)obj).slices == slices;
  }
}

/*
 * Holds bounds, mask, step, affixes and an eight-byte digit buffer that is seeded at construction
 * from a fixed byte sequence.
 */
package RalnoMex;

class TimestampBuilder
{
  public String name;
  public long lowerBound;
  public long upperBound;
  public long mask;
  public long step;
  public byte[] digits;
  public String prefix = "";
  public String suffix = "";
  public boolean negative = false;
  public boolean fractional = false;

  public TimestampBuilder()
  {
    super();
    digits = new byte[8];
    setDigits(new byte[] {54, 52, 52});
  }

  void setDigits(byte[] bytes)
  {
    ArrayUtils.copy(bytes, digits);
  }

  /**
   * Treats entries 4 to 6 as ASCII digits and makes each non-zero one odd by setting its low bit:
   * '4' becomes '5', '7' stays.
   */
  void roundUpDigits()
  {
    if(digits[4] - 48 > 0)
      digits[4] = (byte)(48 + ((digits[4] - 48) | 1));

    if(digits[5] - 48 > 0)
      digits[5] = (byte)(48 + ((digits[5] - 48) | 1));

    if(digits[6] - 48 > 0)
      digits[6] = (byte)(48 + ((digits[6] - 48) | 1));
  }
}

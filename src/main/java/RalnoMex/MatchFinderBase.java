package RalnoMex;

/**
 * Base of the LZ match finders: the CRC-32 table (polynomial 0xEDB88320) their prefix hashes are built on.
 */
abstract class MatchFinderBase
{
  static final int[] crcTable = new int[256];

  static
  {
    for (int i = 0; i < 256; i++)
    {
      int r = i;
      for (int j = 0; j < 8; j++)
        r = ((r & 1) != 0) ? (r >>> 1) ^ 0xEDB88320 : r >>> 1;
      crcTable[i] = r;
    }
  }
}

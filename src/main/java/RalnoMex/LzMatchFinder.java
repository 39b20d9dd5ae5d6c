/*
 * Keeps three hash-head tables for a match finder, keyed by hashes of the 2, 3 and 4 bytes at a
 * position. updateHash computes all three hashes. The get*Head methods read the last position
 * stored under those hashes, and setHeads stores a new position there. So updateHash must run
 * first for the position being looked up or recorded. normalizeTables shifts every stored position
 * by an offset.
 */
package RalnoMex;

final class LzMatchFinder extends MatchFinderBase
{
  private final int hashMask;
  private final int[] smallHeads;
  private final int[] mediumHeads;
  private final int[] largeHeads;
  private int smallHash;
  private int mediumHash;
  private int largeHash;

  // Rounds up to a power of two, at least 0x10000, halved when above 1 << 24.
  static int tableSizeFor(int n) {
      // For n = 300000 the smeared k is 524287. The shift and OR give 262143, so 262144 is
      // returned. The result never drops below 65536.
      int k = n - 1;
      k |= k >>> 1;
      k |= k >>> 2;
      k |= k >>> 4;
      k |= k >>> 8;
      k = (k >>> 1) | 0xffff;
      if (k > 1 << 24) k >>>= 1;
      return k + 1;
  }
  
  LzMatchFinder(int maxMatch)
  {
  	smallHeads = new int[1 << 10];
    mediumHeads = new int[1 << 16];
    
    smallHash = 0;
    mediumHash = 0;
    largeHash = 0;

    int k = tableSizeFor(maxMatch);
    largeHeads = new int[k];
    // k - 1 is all one bits, so k is a power of two and this mask keeps largeHash inside
    // largeHeads.
    hashMask = k - 1;
  }

  /**
   * Reads data[pos] through data[pos + 3], so four bytes must remain from pos.
   */
  void updateHash(byte[] data, int pos)
  {
    int j = crcTable[data[pos] & 0xff] ^ data[pos + 1] & 0xff;
    // The masks match the table sizes: 0x3ff for the 1024 small heads and 0xffff for the 65536
    // medium heads.
    smallHash = j & 0x3ff;
    j ^= (data[pos + 2] & 0xff) << 8;
    mediumHash = j & 0xffff;
    j ^= crcTable[data[pos + 3] & 0xff] << 5;
    largeHash = j & hashMask;
  }

  int getSmallHead()
  {
    return smallHeads[smallHash];
  }

  int getMediumHead()
  {
    return mediumHeads[mediumHash];
  }

  int getLargeHead()
  {
    return largeHeads[largeHash];
  }

  void setHeads(int pos)
  {
    smallHeads[smallHash] = pos;
    mediumHeads[mediumHash] = pos;
    largeHeads[largeHash] = pos;
  }

  void normalizeTables(int offset)
  {
    HashTableUtil.shift(smallHeads, offset);
    HashTableUtil.shift(mediumHeads, offset);
    HashTableUtil.shift(largeHeads, offset);
  }
}

package RalnoMex;

/**
 * Helpers for the position tables of the LZ match finders.
 */
final class HashTableUtil
{
  /**
   * Moves the positions of a table down by offset, so that positions keep fitting an int as the input
   * goes on; those at or below offset are too old to match and become 0 (empty).
   */
  static void shift(int[] table, int offset)
  {
    for (int i = 0; i < table.length; i++)
      table[i] = (table[i] <= offset) ? 0 : table[i] - offset;
  }
}

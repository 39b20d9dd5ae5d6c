/*
 * Resettable source that reports an elapsed amount as a long.
 */
package RalnoMex;

interface TimedSource
{
  public abstract void reset()
    throws RuntimeException;
  public long elapsed();
}

/*
 * Contract for objects that can report an integer count.
 */
package RalnoMex;

public interface Countable
{
  public abstract int count();
}

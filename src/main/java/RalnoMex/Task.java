/*
 * Unit of work whose run method may throw any exception.
 */
package RalnoMex;

public interface Task
{
  public void run()
    throws Exception;
}

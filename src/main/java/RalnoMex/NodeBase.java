package RalnoMex;

/**
 * A node known by an id. The kind and the flag are the original's, which nothing here reads.
 */
abstract class NodeBase
{
  private Object id;

  protected NodeBase(Object id, int kind, boolean flag)
  {
    this.id = id;
  }

  public Object getId()
  {
    return this.id;
  }
}

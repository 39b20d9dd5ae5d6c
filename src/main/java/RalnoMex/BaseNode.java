package RalnoMex;

/**
 * A node of a value tree below its parent; accept visits it as its subclass says.
 */
public abstract class BaseNode<P> implements TreeNode<P>
{
  private TreeNode<P> parent;

  protected BaseNode(TreeNode<P> parent)
  {
    this.parent = parent;
  }

  public TreeNode<P> getParent()
  {
    return this.parent;
  }

  public TreeNode<P> getChild(int index)
  {
    return this.getChildren().get(index);
  }

  public int getArity()
  {
    return this.getChildren().size();
  }

  public boolean isClosed()
  {
    return false;
  }

  public <R> void accept(NodeProcessor<R, P> visitor) throws Exception
  {
    this.visit(visitor);
  }

  protected abstract <R> void visit(NodeProcessor<R, P> visitor) throws Exception;
}

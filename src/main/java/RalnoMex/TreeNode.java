package RalnoMex;

import java.util.List;

/**
 * A node of a value tree: its parent and children, and accept, which visits it (and what is below it) with
 * a processor.
 */
public interface TreeNode<P>
{
  TreeNode<P> getParent();

  List<TreeNode<P>> getChildren();

  TreeNode<P> getChild(int index);

  int getArity();

  boolean isClosed();

  <R> void accept(NodeProcessor<R, P> visitor) throws Exception;
}

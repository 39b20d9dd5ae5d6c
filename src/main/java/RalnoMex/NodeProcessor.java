package RalnoMex;

/**
 * Does its work on one node of a value tree, given the node's value (or a parameter).
 */
public interface NodeProcessor<R, P>
{
  R apply(TreeNode<P> node, P param) throws Exception;
}

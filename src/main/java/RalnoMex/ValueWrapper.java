/*
 * Holder fixed to TreeNode, passing the node straight to Holder.
 */
package RalnoMex;

public class ValueWrapper extends Holder<TreeNode>
{
	public ValueWrapper(TreeNode node)
	{
		super(node);
	}
}

/*
 * Adapts NodeProcessor to two abstract hooks. apply sends ValueTreeNode instances to
 * processValueNode and other TreeNode instances to processNode, rethrows any exception unchanged,
 * and returns null for a null node.
 */
package RalnoMex;

public abstract class DispatchingHandler<R, P> implements NodeProcessor<R, P> {

	/**
	 * onInit runs inside this constructor before any subclass field initializers, so it must not
	 * rely on subclass fields.
	 */
	protected DispatchingHandler(P initParam)
	{
		initialize(initParam);
	}

	private R dispatchNode(TreeNode<P> node, P param) throws Exception
	{
		try
		{
			return processNode(node, param);
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	private R dispatchValueNode(ValueTreeNode<P> node, P param) throws Exception
	{
		try
		{
			return this.processValueNode(node, param);
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	protected abstract R processNode(TreeNode<P> node, P param) throws Exception;
	protected abstract R processValueNode(ValueTreeNode<P> node, P param) throws Exception;
	protected abstract void onInit(P param);

	@Override
	public R apply(TreeNode<P> arg, P args) throws Exception {
		R result = null;

		// A node without children is handled as a value node
		if (arg instanceof ValueTreeNode)
		{
			result = dispatchValueNode((ValueTreeNode<P>) arg, args);
		}
		else if (arg instanceof TreeNode<?>)
		{
			result = dispatchNode(arg, args);
		}

		return result;
	}

	private void initialize(P initParam) {
		onInit(initParam);
	}
}

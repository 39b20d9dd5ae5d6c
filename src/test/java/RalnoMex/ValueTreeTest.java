package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ValueTreeTest
{
	static class Cell extends ValueTreeNode<String>
	{
		Cell(String value, int type, TreeNode<String> parent)
		{
			super(value, () -> new DataType(type, -1, -1, -1), parent);
			if (parent != null)
			{
				parent.getChildren().add(this);
			}
		}

		@Override
		protected void writeNode(int level, TreeWriter writer) throws Exception
		{
			writer.addCells(level, collectCells(writer, getSource()));
		}
	}

	static class Leaf extends IdentifiedNode
	{
		TreeNode parent;

		Leaf(TreeNode parent)
		{
			this.parent = parent;
			parent.getChildren().add(this);
		}

		public TreeNode getParent()
		{
			return parent;
		}

		public List getChildren()
		{
			return null;
		}

		public void accept(NodeProcessor visitor) throws Exception
		{
			visitor.apply(this, null);
		}
	}

	@Test
	void writesATreeOutThroughItsWriter() throws Exception
	{
		Cell root = new Cell("total", Types.INTEGER, null);
		Cell name = new Cell("name", Types.VARCHAR, root);
		new Cell("day", Types.DATE, name);
		new Cell("amount", Types.DOUBLE, root);
		StringWriter out = new StringWriter();
		root.writeTo(new TreeWriter(out));
		assertEquals("INTEGER\n    DATE\n  VARCHAR\n  DOUBLE\nINTEGER\n", out.toString());
	}

	@Test
	void visitsChildrenFirstAndDispatchesValueNodes() throws Exception
	{
		Cell root = new Cell("total", Types.INTEGER, null);
		Cell name = new Cell("name", Types.VARCHAR, root);
		new Cell("day", Types.DATE, name);
		Leaf leaf = new Leaf(root);
		final ArrayList<String> seen = new ArrayList<String>();
		DispatchingHandler<Object, String> handler = new DispatchingHandler<Object, String>("start")
		{
			@Override
			protected Object processNode(TreeNode<String> node, String param)
			{
				return seen.add("node " + ((IdentifiedNode) node).getId());
			}

			@Override
			protected Object processValueNode(ValueTreeNode<String> node, String param)
			{
				return seen.add("value " + param);
			}

			@Override
			protected void onInit(String param)
			{
				seen.add(param);
			}
		};
		root.accept(handler);
		assertEquals("[start, value day, value name, node " + leaf.getId() + ", value total]", seen.toString());
	}
}

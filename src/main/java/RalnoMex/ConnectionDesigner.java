package RalnoMex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The connection-string designer: a tree table of the connection properties by section (the tree of
 * ParameterTreeModel in the first column, the values in the second), and the connection string the
 * values give (ConnectionDefaults). Click a section's name to collapse or expand it; secret values are
 * masked and kept encrypted.
 */
public class ConnectionDesigner extends JFrame
{
	private ParameterTreeModel model = new ParameterTreeModel();
	private JTree tree;
	private JTable table;
	private JTextField connectionString = new JTextField();
	private boolean updatingSelection;

	public ConnectionDesigner()
	{
		super("GoogleSheets Data Provider - Connection String");
		fill(model);
		tree = new JTree(model);
		final AbstractTableModel rows = new AbstractTableModel()
		{
			@Override
			public int getRowCount()
			{
				return tree.getRowCount();
			}

			@Override
			public int getColumnCount()
			{
				return 2;
			}

			@Override
			public String getColumnName(int column)
			{
				return column == 0 ? "Property" : "Value";
			}

			@Override
			public Object getValueAt(int row, int column)
			{
				return column == 0 ? model.getNodeAt(row) : model.getValueAt(row);
			}

			@Override
			public boolean isCellEditable(int row, int column)
			{
				Object node = model.getNodeAt(row);
				return column == 1 && node instanceof ParameterTreeModel.Parameter && !((ParameterTreeModel.Parameter) node).readOnly;
			}

			@Override
			public void setValueAt(Object value, int row, int column)
			{
				model.setValueAt(row, value == null ? "" : value.toString());
				showConnectionString();
			}
		};
		table = new JTable(rows)
		{
			@Override
			public TableCellRenderer getCellRenderer(int row, int column)
			{
				return column == 0 ? new TreeColumn() : new ValueColumn();
			}

			@Override
			public TableCellEditor getCellEditor(int row, int column)
			{
				ParameterTreeModel.Parameter parameter = (ParameterTreeModel.Parameter) model.getNodeAt(row);
				if (parameter.isBooleanType())
				{
					return new DefaultCellEditor(new JCheckBox());
				}
				return new DefaultCellEditor(parameter.masked ? new JPasswordField() : new JTextField())
				{
					@Override
					public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
					{
						Object text = ((ParameterTreeModel.Parameter) model.getNodeAt(row)).masked ? "" : value;
						return super.getTableCellEditorComponent(table, text, isSelected, row, column);
					}
				};
			}
		};
		ListSelectionAdapter selection = new ListSelectionAdapter();
		tree.setSelectionModel(selection);
		table.setSelectionModel(selection.getListSelectionModel());
		selection.getListSelectionModel().addListSelectionListener(e -> selectTreeRows());
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setRowHeight(table.getRowHeight());
		for (int i = 0; i < tree.getRowCount(); i++)
		{
			if (model.getNodeAt(i) instanceof ParameterTreeModel.Section)
			{
				tree.expandRow(i);
			}
		}
		tree.addTreeExpansionListener(new TreeExpansionListener()
		{
			@Override
			public void treeExpanded(TreeExpansionEvent event)
			{
				model.setSectionCollapsed(tree.getRowForPath(event.getPath()), false);
				rows.fireTableDataChanged();
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event)
			{
				model.setSectionCollapsed(tree.getRowForPath(event.getPath()), true);
				rows.fireTableDataChanged();
			}
		});
		table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent event)
			{
				int row = table.rowAtPoint(event.getPoint());
				if (table.columnAtPoint(event.getPoint()) == 0 && model.getNodeAt(row) instanceof ParameterTreeModel.Section)
				{
					if (tree.isExpanded(row))
					{
						tree.collapseRow(row);
					}
					else
					{
						tree.expandRow(row);
					}
				}
			}
		});
		connectionString.setEditable(false);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(connectionString, BorderLayout.SOUTH);
		showConnectionString();
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(900, 650);
	}

	/**
	 * Selects in the tree the rows selected in the table, so that both show one selection.
	 */
	private void selectTreeRows()
	{
		if (updatingSelection)
		{
			return;
		}
		updatingSelection = true;
		tree.setSelectionRows(table.getSelectedRows());
		updatingSelection = false;
		table.repaint();
	}

	private void showConnectionString()
	{
		try
		{
			connectionString.setText(connectionString(model));
			connectionString.setCaretPosition(0);
		}
		catch (Exception ex)
		{
			connectionString.setText(StringUtils.messageOf(ex));
		}
	}

	/**
	 * Adds the public properties of the property table to the model, by section in the table's order;
	 * secret ones (SENSITIVE, PASSWORD) are masked.
	 */
	static void fill(ParameterTreeModel model)
	{
		final String[] table = ConnectionProperties5.instance.getProperties();
		Vector<Integer> rows = new Vector<Integer>();
		for (int i = 0; i < table.length; i += 19)
		{
			if ("true".equals(table[i + 8]))
			{
				rows.addElement(Integer.valueOf(i));
			}
		}
		Integer[] ordered = rows.toArray(new Integer[rows.size()]);
		Arrays.sort(ordered, new Comparator<Integer>()
		{
			@Override
			public int compare(Integer first, Integer second)
			{
				int result = order(table[first.intValue() + 11]) - order(table[second.intValue() + 11]);
				return result != 0 ? result : order(table[first.intValue() + 10]) - order(table[second.intValue() + 10]);
			}
		});
		for (Integer row : ordered)
		{
			int i = row.intValue();
			model.addParameter(StringUtils.orDefault(table[i + 7], "Miscellaneous"), table[i + 1], table[i], table[i + 2], null, table[i + 3],
				false, !StringUtils.isEmpty(table[i + 9]), false);
		}
	}

	private static int order(String text)
	{
		return StringUtils.toInt(text, 99);
	}

	/**
	 * The JDBC URL of the values set in the model, with the defaults of the others (ConnectionDefaults).
	 */
	static String connectionString(ParameterTreeModel model) throws Exception
	{
		StringBuilder given = new StringBuilder();
		Object root = model.getRoot();
		for (int s = 0; s < model.getChildCount(root); s++)
		{
			Object section = model.getChild(root, s);
			for (int p = 0; p < model.getChildCount(section); p++)
			{
				ParameterTreeModel.Parameter parameter = (ParameterTreeModel.Parameter) model.getChild(section, p);
				String value = parameter.value == null ? "" : parameter.value.toString();
				if (CryptoUtils.isEncrypted(value))
				{
					value = CryptoUtils.decrypt(value);
				}
				if (value.length() > 0)
				{
					given.append(parameter.key).append("=\"").append(value.replace("\"", "\"\"")).append("\";");
				}
			}
		}
		return GoogleSheetsDriver.URL_PREFIX + ConnectionDefaults.buildConnectionString(given.toString());
	}

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() -> new ConnectionDesigner().setVisible(true));
	}

	/**
	 * Paints the tree's row for a table row: the tree spans the table's height and is moved up to the row.
	 */
	private class TreeColumn implements TableCellRenderer
	{
		private int visibleRow;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			visibleRow = row;
			return new Component()
			{
				@Override
				public void paint(Graphics g)
				{
					tree.setBounds(0, 0, getWidth(), table.getHeight());
					tree.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
					g.translate(0, -visibleRow * tree.getRowHeight());
					tree.paint(g);
				}
			};
		}
	}

	/**
	 * Shows a value: a check box for a boolean property, the default in grey for one not set.
	 */
	private class ValueColumn extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Object node = model.getNodeAt(row);
			if (!(node instanceof ParameterTreeModel.Parameter))
			{
				return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
			}
			ParameterTreeModel.Parameter parameter = (ParameterTreeModel.Parameter) node;
			boolean unset = value == null || value.toString().length() == 0;
			Object shown = unset ? parameter.defaultValue : value;
			if (parameter.isBooleanType())
			{
				JCheckBox box = new JCheckBox();
				box.setSelected(StringUtils.toBoolean(String.valueOf(shown), false));
				box.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
				return box;
			}
			Component label = super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
			label.setForeground(unset ? Color.GRAY : isSelected ? table.getSelectionForeground() : table.getForeground());
			return label;
		}
	}
}

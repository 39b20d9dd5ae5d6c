package RalnoMex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This class manages the model used to capture the parameters, grouped in sections, and 
 * expose them in a JTree structure in the UI. All of the methods needed to establish, 
 * store, and retrieve tree data are encapsulated in this class.
 */
public class ParameterTreeModel implements TreeModel {
	/** Root object for ParameterTreeModel. */
	private Root root;
	
	/** EventListenerList reference for TreeModelListener. */
	private EventListenerList listenerList = new EventListenerList();

	/**
	 * Constructor for ParameterTreeModel.
	 */
	public ParameterTreeModel() {
		// The tree always has exactly one root. Sections are added under it only by addParameter.
		root = new Root();
	}

	/**
	 * This method adds a parameter to the tree and also creates the section if it doesn't 
	 * exist.
	 *  
	 * @param sSection   the name of the section the parameter appears in
	 * @param sName      the name to use for the parameter
	 * @param sKey       the key of the parameter
	 * @param sType      the standardized parameter type name (e.g. "String", "Integer")
	 * @param oValue     the value of the parameter
	 * @param oDefValue  the default value of the parameter, which may be null
	 * @param bReadOnly  true if the value is read only
	 * @param bMasked    true if the value should be presented as a series of asterisks
	 * @param bHidden    true if the value should be hidden
	 */
	public void addParameter(String sSection, String sName, String sKey, String sType, 
			Object oValue, Object oDefValue, boolean bReadOnly, boolean bMasked, boolean bHidden) {
		// Sections are matched by name ignoring case. sSection must not be null once any section
		// exists, because equalsIgnoreCase is called on it.
		Section oInfo = null;
		
		Iterator<Section> iter = root.sections.iterator();
		
		while (iter.hasNext()) {
			Section oSection = iter.next();
			
			if (sSection.equalsIgnoreCase(oSection.name)) {
				oInfo = oSection;
			}
		}
		
		// A section is created only when no match is found, so each name, ignoring case, appears
		// once.
		if (oInfo == null) {
			oInfo = new Section(sSection);
			root.sections.add(oInfo);
		}
		
		// Parameters are appended in call order. A repeated key adds a second entry rather than
		// replacing the first.
		oInfo.parameters.add(new Parameter(sName, sKey, sType, oValue, oDefValue, bReadOnly, 
				bMasked, bHidden));
	}
	
	/**
	 * This method returns the root object from the current TreeModel.
	 *
	 * @return the object representing the root node of the tree.
	 */
	@Override
	public Object getRoot() {
		return root;
	}
	
	/**
	 * This method returns the child of parent at index index in the parent's child array. 
	 * Parent must be a node previously obtained from this data source. This should not return 
	 * null if index is a valid index for parent (that is index >= 0 && index < 
	 * getChildCount(parent)).
	 *
	 * @param parent a node in the tree, obtained from this data source (Object).
	 * @param index an integer indicating the child of the parent to retrieve.
	 * @return the child of parent at the provided index (Object).
	 */
	@Override
	public Object getChild(Object parent, int index) {
		// index must lie within the child list, or the list throws IndexOutOfBoundsException. A
		// parameter parent has no children and yields null.
		if (parent instanceof Root) {
			return ((Root) parent).sections.get(index);
		} else if (parent instanceof Section) {
			return ((Section) parent).parameters.get(index);
		}
		
		return null;
	}
	
	/**
	 * This method returns the number of children of parent.
	 *
	 * @param parent a node in the tree, obtained from this data source (Object).
	 * @return the number of children of the node parent (int).
	 */
	@Override
	public int getChildCount(Object parent) {
		if (parent instanceof Root) {
			return ((Root) parent).sections.size();
		} else if (parent instanceof Section) {
			return ((Section) parent).parameters.size();
		}
		
		return 0;
	}
	
	/**
	 * This method returns true if the node is a leaf, which is the case for parameters.
	 *
	 * @param node a node in the tree, obtained from this data source (Object).
	 * @return true if the node is a parameter.
	 */
	@Override
	public boolean isLeaf(Object node) {
		// Only parameters are leaves. A section with no parameters is still a branch.
		if (node instanceof Parameter) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * This method is called when the user has altered the value for the item identified by 
	 * path to newValue.  It does nothing in this model.
	 *
	 * @param path path to the node that the user has altered.
	 * @param newValue New value of the node identified by path.
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {}
	
	/**
	 * This method returns the index of child in parent.  This model always returns 0.
	 *
	 * @param parent a node in the tree, obtained from this data source
	 * @param child the node we are interested in
	 * @return always 0.
	 */
	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return 0;
	}

	/**
	 * Adds a listener for the TreeModelEvent posted after the tree changes.
	 *
	 * @param l the listener to add.
	 */
	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	/**
	 * Removes a listener previously added with addTreeModelListener.
	 *
	 * @param l the listener to remove.
	 */
	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}
	
	/**
	 * This method returns the row index of the last section whose name, or parameter whose key, 
	 * matches the provided text, taking into account collapsed sections. Every section takes 
	 * a row; the parameters of a section take rows only if the section is expanded. If 
	 * nothing matches, -1 is returned.
	 *
	 * @param sSectionorKey the section name or parameter key whose index is to be found.
	 * @return the index of the section or parameter (maybe -1).
	 */
	public int indexOfSection(String sSectionorKey) {
		// Positions start at -1 so that the first section is row 0.
		int iNodePos = -1;
		int iFoundPos = -1;
		Iterator<Section> its = root.sections.iterator();
		
		while (its.hasNext()) {
			Section oCurrentSection = its.next();
			
			iNodePos++;
			
			// A later match overwrites an earlier one, so the last matching row is returned.
			if (StringUtils.isEqualIgnoreCase(oCurrentSection.name, sSectionorKey)) {
				iFoundPos = iNodePos;
			}
			
			// Parameters of collapsed sections take no rows and cannot match. With an expanded
			// first section holding two parameters, the next section is row 3.
			if (!oCurrentSection.collapsed) {
				Iterator<Parameter> iterp = oCurrentSection.parameters.iterator();
				
				while (iterp.hasNext()) {
					Parameter param = iterp.next();
					iNodePos++;
					
					if (StringUtils.isEqualIgnoreCase(param.key, sSectionorKey)) {
						iFoundPos = iNodePos;
					}
				}
			}
		}
		
		return iFoundPos;
	}

	/**
	 * This method returns the value with which to initialize the table cell at rowIndex. If 
	 * the requested node is a section, null is returned, because only the first column has 
	 * any value. Masked values are returned as a series of asterisks.
	 *
	 * @param iRow the index of the row in the table whose value is to be returned.
	 * @return the value to use for the cell, or null if not a parameter
	 */
	public Object getValueAt(int iRow) {
		Object oValue;
		Object oNode = getNodeAt(iRow);
		
		if (oNode instanceof Parameter) {
			Parameter oParam = (Parameter) oNode;
			oValue = oParam.value;
			
			// decrypt the value if it's encrypted
			if (oValue instanceof String && oNode instanceof Parameter && ((Parameter) oNode).masked && CryptoUtils.isEncrypted((String) oValue)) {
				oValue = CryptoUtils.decrypt((String) oValue);
			}
			
			// One asterisk is shown per character of the stored value's text, so a stored "abcd"
			// shows as "****". The length comes from the stored form, not the decrypted one.
			if (oParam.masked && oParam.value != null) {
				int iLength = oParam.value.toString().length();
				StringBuilder buff = new StringBuilder(iLength);
				
				while (iLength-- > 0) {
					buff.append("*");
				}
				
				oValue = buff.toString();
			}
		} else {
			oValue = null;
		}
		
		return oValue;
	}
	
	/**
	 * This method updates the value of the indexed table cell. If the cell is the subject 
	 * of a section node, this has no effect. The value is only replaced if its text 
	 * changes.
	 *
	 * @param iRow the index of the row in the table to be updated.
	 * @param oValue The value to use for the cell.
	 */
	public void setValueAt(int iRow, Object oValue) {
		Object oNode = getNodeAt(iRow);
		
		// Plain masked text is encrypted before it is stored. Text already in encrypted form is
		// kept as it is.
		if (oValue instanceof String && oNode instanceof Parameter && ((Parameter) oNode).masked && !CryptoUtils.isEncrypted((String) oValue)) {
			oValue = CryptoUtils.encrypt((String) oValue);
		}
		
		// Values are compared as text from String.valueOf, so null and the string "null" count as
		// equal, and so do 5 and "5". Equal text leaves the old object in place.
		if (oNode instanceof Parameter && !StringUtils.isEqual(String.valueOf(((Parameter) oNode).value), String.valueOf(oValue))) {
			((Parameter) oNode).value = oValue;
		}
	}
	
	/**
	 * This method returns the node at the given index in the table, counting all sections 
	 * and the parameters of expanded sections.
	 *
	 * @param iRow the row whose node is to be retrieved.
	 * @return the node or null if not found
	 */
	public Object getNodeAt(int iRow) {
		// Rows count from 0: each section takes one, and each parameter of an expanded section
		// takes one more.
		int iNodePos = -1;
		Object oNode = null;
		Iterator<Section> its = root.sections.iterator();
		
		while (its.hasNext()) {
			Section oCurrentSection = its.next();
			
			iNodePos++;
			
			if (iNodePos == iRow) {
				oNode = oCurrentSection;
				break;
				
			}
			
			if (!oCurrentSection.collapsed) {
				Iterator<Parameter> iterp = oCurrentSection.parameters.iterator();
				
				while (iterp.hasNext()) {
					Parameter param = iterp.next();
					iNodePos++;
					
					if (iNodePos == iRow) {
						oNode = param;
						// This break leaves only the parameter loop. Later sections cannot match
						// again because iNodePos only grows, so oNode keeps this parameter.
						break;
					}
				}
			}
		}
		
		// A negative row, or one past the last visible node, gives null.
		return oNode;
	}
	
	/**
	 * This method sets the collapsed status of the indexed node. If the node is a parameter, 
	 * nothing is done. 
	 *
	 * @param iRow the index of the row in the table to be updated.
	 * @param bCollapsed true if the section is to be collapsed.
	 */
	public void setSectionCollapsed(int iRow, boolean bCollapsed) {
		Object oNode = getNodeAt(iRow);
		
		// Changing the collapsed state shifts the row numbers of every later node.
		if (oNode instanceof Section) {
			((Section) oNode).collapsed = bCollapsed;
		}
	}
	
	/**
	 * The Section class defines the section tree elements for ParameterTreeModel.
	 */
	public class Section {
		/** Name that is associated with this section. */
		public final String name;
		
		/** List of parameters that directly pertain to this section. */
		public List<Parameter> parameters;
		
		/** Flag to indicate if this section is collapsed, defaults to false.  */
		public boolean collapsed;

		/**
		 * This method is responsible for creating an instance of a new section represented by 
		 * the sName parameter.
		 *
		 * @param sName the name of the section being represented.
		 */
		public Section(String sName) {
			this.name = sName;
			parameters = new ArrayList<Parameter>();
			collapsed = false;
		}
		
		/**
		 * This method returns a string representation of the name of the section.  It's 
		 * overridden from the base class to return a custom string.
		 * 
		 * @return String representation of this class.
		 */
		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * This class defines the individual parameters and all of the attributes that make up a 
	 * parameter.
	 */
	public static class Parameter {
		public static final String[] BOOLEAN_TEXTS = {"true", "false"};

		/** display name of the parameter */
		public final String name;
		
		/** key used to identify the parameter */
		public final String key;

		/** data type for the parameter */
		public final String type;

		/** parameter value */
		public Object value;

		/** attribute that holds the default for the value */
		public final Object defaultValue;

		/** flag that indicates that the value can't be changed */
		public final boolean readOnly;

		/** flag that indicates that the value should be masked */
		public final boolean masked;

		/** flag that indicates that the value should be hidden */
		public final boolean hidden;

		/**
		 * This method is responsible for creating an instance of a new parameter represented 
		 * by the sName parameter.
		 *
		 * @param sName name of the parameter.
		 * @param sKey key used to identify the parameter
		 * @param sType the standardized name for the parameter type
		 * @param oValue the value of the parameter, or null if not set
		 * @param oDefValue the default value
		 * @param bReadOnly true if the user cannot update the value
		 * @param bMasked true if the value is to be masked
		 * @param bHidden true if the value is to be hidden
		 */
		public Parameter(String sName, String sKey, String sType, Object oValue, 
			Object oDefValue, boolean bReadOnly, boolean bMasked, boolean bHidden) {
			this.name = sName;
			this.key = sKey;
			this.type = sType;
			this.value = oValue;
			this.defaultValue = oDefValue;
			this.readOnly = bReadOnly;
			this.masked = bMasked;
			this.hidden = bHidden;
		}
		
		/**
		 * This method returns a flag indicating that the parameter is of a Boolean type.
		 *
		 * @return true if the parameter type is "Boolean" or "bool".
		 */
		public boolean isBooleanType() {
			// Type names are compared exactly, so a lower-case "boolean" does not count as
			// Boolean.
			return StringUtils.isEqual("Boolean", type) || StringUtils.isEqual("bool", type);
		}
		
		/**
		 * This method is responsible for returning a string representation of the object.  
		 * This overrides the base class implementation.
		 *
		 * @return the name of the parameter.
		 */
		@Override
		public String toString() {
			return name;
		}
	}
	
	/**
	 * This class defines the root container that is attached the model.
	 */
	class Root {
		/** The list of sections defined for the view. */
		public List<Section> sections = new ArrayList<Section>();
	}
}

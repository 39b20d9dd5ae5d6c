package RalnoMex;

import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeSelectionModel;

class ListSelectionAdapter extends DefaultTreeSelectionModel {

	/**
	 * Constructor.
	 */
	public ListSelectionAdapter() {
		super();
	}

	/**
	 * Returns the list selection model.
	 *
	 * @return the list selection model.
	 */
	public ListSelectionModel getListSelectionModel() {
		// Returns the protected field inherited from DefaultTreeSelectionModel itself, not a copy.
		return this.listSelectionModel;
	}

}

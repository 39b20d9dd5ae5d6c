/*
 * Holds an index that reads -1 until setIndex assigns it.
 */
package RalnoMex;

abstract class IndexHolder {
	protected int	index	= -1;

	public void setIndex(int index) {
		this.index = index;
	}
}

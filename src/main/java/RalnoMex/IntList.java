package RalnoMex;

/**
 * A growable list of ints.
 */
public class IntList {
	private int[] items = new int[16];
	private int count = 0;

	public void add(int value) {
		if (count == items.length) {
			int[] larger = new int[count * 2];
			System.arraycopy(items, 0, larger, 0, count);
			items = larger;
		}
		items[count++] = value;
	}

	public int get(int index) {
		if (index >= count) {
			throw new IndexOutOfBoundsException(index + " >= " + count);
		}
		return items[index];
	}

	public int size() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}
}

/*
 * Wraps a RowSet and serves rows from a list that the subclass's fillBuffer fills in batches
 * through addRow. nextRow walks the buffer and refills it once it is exhausted. Values come from
 * the current buffered row, converted with the source's metadata and the converter. Counts,
 * metadata, the listener and close go straight to the source.
 */
package RalnoMex;

import java.util.ArrayList;
import java.util.List;

abstract class BufferedRows implements RowBuffer, RowSet {
	private RowSet			source;
	private int				rowIndex;
	private List<Object[]>	buffer;

	protected ValueConverter	converter;

	protected BufferedRows(RowSet source, ValueConverter converter, boolean collectRows) {
		this.source = source;
		this.converter = converter;
		this.rowIndex = RowValues.BEFORE_FIRST;

		// Without collectRows the buffer stays null, so addRow, nextRow and value reads need
		// collectRows set to true.
		if (collectRows) {
			this.buffer = new ArrayList<Object[]>();
		}
	}

	protected RowSet getSource() {
		return this.source;
	}

	protected void addRow(Object[] row) {
		this.buffer.add(row);
	}

	public abstract boolean fillBuffer() throws Exception;

	@Override
	public int getRowCount() throws Exception {
		return this.buffer.size();
	}

	@Override
	public boolean reset(int timeout) throws Exception {
		this.rowIndex = RowValues.BEFORE_FIRST;

		// Buffered rows alone make reset succeed without resetting the source. source.reset is
		// consulted only when the buffer is empty or absent.
		return ((this.buffer != null && this.buffer.size() > 0) || this.source.reset(timeout));
	}

	@Override
	public boolean isBeforeFirst() throws Exception {
		return false;
	}

	@Override
	public boolean nextRow() throws Exception {
		++this.rowIndex;

		// With 3 buffered rows, index 2 moves to 3, which is not below 3, so the buffer is cleared
		// and filled again.
		if (this.rowIndex < this.buffer.size()) {
			return true;
		}

		this.rowIndex = RowValues.BEFORE_FIRST;
		this.buffer.clear();

		if (!this.fillBuffer()) {
			return false;
		}

		++this.rowIndex; // Advance to first row (of new buffer).

		return true;
	}

	@Override
	public void close() throws Exception {
		this.source.close();
	}

	@Override
	public ColumnMetadata[] getMetadata() throws Exception {
		return this.source.getMetadata();
	}

	@Override
	public Object getValue(int colIndex) throws Exception {
		ColumnMetadata[] metaData = this.getMetadata();

		return this.readValue(colIndex, metaData[colIndex].getType());
	}

	@Override
	public Object readValue(int colIndex, int columnType) throws Exception {
		return RowValues.convert(this.buffer.get(this.rowIndex)[colIndex], colIndex, columnType, this.getMetadata(), this.converter);
	}

	@Override
	public int getColumnCount() {
		return this.source.getColumnCount();
	}

	@Override
	public int getRowsRead() throws Exception {
		return this.source.getRowsRead();
	}

	@Override
	public void setListener(RowListener listener) {
		this.source.setListener(listener);
	}
}

package RalnoMex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A range of cells in A1 notation (A1:C10, A:C, 2:5, A2:C, B3). Rows and columns count from 1;
 * 0 is a side left open.
 */
public class CellRange
{
	private static final Pattern CELL = Pattern.compile("([A-Za-z]*)([0-9]*)");

	private int startColumn;
	private int startRow;
	private int endColumn;
	private int endRow;
	private String sheetName;
	private int rowOffset;

	public CellRange(String a1) throws ApiException
	{
		String[] parts = a1 == null ? new String[0] : a1.trim().split(":", -1);
		int[] start = parts.length > 0 && parts.length <= 2 ? parseCell(parts[0]) : null;
		int[] end = parts.length == 2 ? parseCell(parts[1]) : start;
		if (start == null || end == null)
		{
			throw ErrorFactory.newError("The range [{0}] is not valid.", a1);
		}
		startColumn = start[0];
		startRow = start[1];
		endColumn = end[0];
		endRow = end[1];
	}

	public CellRange(String startColumn, int startRow, String endColumn, int endRow)
	{
		this.startColumn = Math.max(columnIndex(startColumn), 0);
		this.startRow = startRow;
		this.endColumn = Math.max(columnIndex(endColumn), 0);
		this.endRow = endRow;
	}

	/**
	 * The rows startRow to endRow of the columns (first and last) of a sheet.
	 */
	public CellRange(String sheetName, int startRow, int[] columns, int endRow)
	{
		this.sheetName = sheetName;
		this.startRow = startRow;
		this.startColumn = columns[0];
		this.endColumn = columns[1];
		this.endRow = endRow;
	}

	private static int[] parseCell(String cell)
	{
		Matcher matcher = CELL.matcher(cell.trim());
		if (!matcher.matches() || cell.trim().length() == 0)
		{
			return null;
		}
		int column = matcher.group(1).length() == 0 ? 0 : columnIndex(matcher.group(1));
		int row = matcher.group(2).length() == 0 ? 0 : Integer.parseInt(matcher.group(2));
		return new int[] { column, row };
	}

	/**
	 * The number of the column with the letters (A is 1), or -1 when they are not letters.
	 */
	public static int columnIndex(String letters)
	{
		if (StringUtils.isEmpty(letters))
		{
			return -1;
		}
		int index = 0;
		for (char c : letters.toUpperCase().toCharArray())
		{
			if (c < 'A' || c > 'Z')
			{
				return -1;
			}
			index = index * 26 + (c - 'A' + 1);
		}
		return index;
	}

	/**
	 * The letters of the column with the number (1 is A).
	 */
	public static String toColumnLetter(int column)
	{
		StringBuilder sb = new StringBuilder();
		for (int n = column; n > 0; n = (n - 1) / 26)
		{
			sb.insert(0, (char) ('A' + (n - 1) % 26));
		}
		return sb.toString();
	}

	public String getA1Notation()
	{
		String start = (startColumn > 0 ? toColumnLetter(startColumn) : "") + (startRow > 0 ? String.valueOf(startRow) : "");
		String end = (endColumn > 0 ? toColumnLetter(endColumn) : "") + (endRow > 0 ? String.valueOf(endRow) : "");
		return end.length() == 0 || end.equals(start) && startColumn > 0 && startRow > 0 ? start : start + ":" + end;
	}

	/**
	 * The first cell (A1), or null when the range has no first row or column.
	 */
	public String getStartCell()
	{
		return startColumn > 0 && startRow > 0 ? toColumnLetter(startColumn) + startRow : null;
	}

	public int getStartColumn()
	{
		return startColumn;
	}

	public int getStartRow()
	{
		return startRow;
	}

	public int getEndColumn()
	{
		return endColumn;
	}

	public int getEndRow()
	{
		return endRow;
	}

	public String getSheetName()
	{
		return sheetName;
	}

	/**
	 * The first and the last column.
	 */
	public int[] getColumns()
	{
		return new int[] { startColumn, endColumn };
	}

	/**
	 * The number of the range's rows already taken, as batches are cut from it.
	 */
	public int getRowOffset()
	{
		return rowOffset;
	}

	public void setRowOffset(int rowOffset)
	{
		this.rowOffset = rowOffset;
	}

	public int getStart()
	{
		return startRow;
	}

	public void setStart(int row)
	{
		startRow = row;
	}

	/**
	 * The number of rows, 0 when the range has no last row.
	 */
	public int getCount()
	{
		return endRow == 0 ? 0 : endRow - Math.max(startRow, 1) + 1;
	}

	/**
	 * The number of columns, 0 when the range has no last column.
	 */
	public int getLength()
	{
		return endColumn == 0 ? 0 : endColumn - Math.max(startColumn, 1) + 1;
	}

	public void setRowEnd(int row)
	{
		endRow = row;
	}

	public void setColumnEnd(int column)
	{
		endColumn = column;
	}
}

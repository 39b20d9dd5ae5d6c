/*
 * Works out the range for inserting values into a table: it resolves the table's occupied part,
 * classifies the fit, and builds a range from the last occupied row to the table's end row,
 * rejecting an invalid result.
 */
package RalnoMex;

public class ResultBuilder {
	
	public static RangeResult build(RequestContext context, ConnectionConfig config, 
			Dataset dataset, CellRange tableRange, CellRange range) throws ApiException {
		return build(context, config, dataset, tableRange, range, 0);
	}
	
	public static RangeResult build(RequestContext context, ConnectionConfig config, 
			Dataset dataset, CellRange tableRange, CellRange range, int startIndex) throws ApiException {
		CellRange existsRange = new RangeBuilder()
			.resolve(context, config, dataset, tableRange);
				
		// The last row checked is the occupied start row plus startIndex, so start 2 and
		// startIndex 5 must fit up to row 7.
		int result = classify(tableRange, existsRange, existsRange.getStartRow() + startIndex);

		RangeResult rangeResult = new RangeResult(
				result, createRange(range, existsRange, tableRange.getEndRow()));
		
		if (!rangeResult.isValid())
		{
			throw RangeErrors.newSqlException(
				"You are trying to insert values outside of the table range: {0}", tableRange.getA1Notation());
		}
		
		return rangeResult;
	}

	/**
	 * Returns 0 when nothing was resolved, 1 when columns and rows fit and 2 otherwise, with a
	 * table end of 0 or below meaning no limit; table rows 1 to 100 with occupied start 2 and
	 * lastRow 7 give 1.
	 */
	public static int classify(CellRange range, CellRange existsRange, int lastRow) {
		int result;
		if (existsRange == null)
		{
			result = 0;
		}
		else
		{
			boolean columnsFit = isWithin(existsRange.getEndColumn(), range.getEndColumn());
			boolean rowsFit = isInRange(range.getStartRow(), range.getEndRow(), existsRange.getStartRow(), lastRow);
			
			result =  (columnsFit && rowsFit
				? 1 : 2);
		}
		return result;
	}	

	private static boolean isWithin(int end, int endLimit)
	{
		return endLimit <= 0 || end <= endLimit;
	}

	private static boolean isInRange(int start, int end, int startLimit, int endLimit)
	{
		if (startLimit < start)
			return false;
		
		return end <= 0 || endLimit <= end;
	}

	private static CellRange createRange(CellRange range, CellRange existsRange, int endLimit)
	{
		// Starts at the occupied end row, or at its start row when the end row is 0.
		int lastRow = existsRange.getEndRow() != 0 
			? existsRange.getEndRow() 
			: existsRange.getStartRow();
		
		return new CellRange(range.getSheetName(), 
				lastRow, 
				range.getColumns(), 
				endLimit);		
	}	
}

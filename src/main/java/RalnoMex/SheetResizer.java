package RalnoMex;

/**
 * Changes the number of rows and columns of a sheet's grid.
 */
public interface SheetResizer
{
	void resize(int columnCount, int rowCount) throws ApiException;
}

/*
 * Declares a source that opens a dataset and reports columns for a cell range.
 */
package RalnoMex;

public interface TableSource extends SourceBase
{
    Dataset openStream(String startCell, String endCell, String range) throws Exception;
    ColumnDefinition[] getColumns(String startCell, String endCell, String range) throws Exception;
}

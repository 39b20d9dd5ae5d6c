package RalnoMex;

/**
 * A row that is not read yet.
 */
public interface PendingRowData extends RowData
{
}

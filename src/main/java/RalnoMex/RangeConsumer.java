package RalnoMex;

/**
 * Callback that is handed cell ranges one at a time.
 */
public interface RangeConsumer {
    /**
     * Receives a cell range.
     */
    void accept(CellRange range);
}

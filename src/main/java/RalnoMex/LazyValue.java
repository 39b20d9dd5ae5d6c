/*
 * Defers loading a row until a column value is needed: resolve loads through the RowSource by key
 * only when no real row is held, then reads the named column from that row.
 */
package RalnoMex;

class LazyValue {
    private RowSource source;
    private RowData value;
    private String key;
    private String column;

    LazyValue(RowSource source, String key, String column, RowData value) {
        this.source = source;
        this.key = key;
        this.value = value;
        this.column = column;
    }

    /**
     * A PendingRowData counts as not loaded, so a placeholder row still triggers a real load.
     */
    public boolean isLoaded() {
        return this.value != null && !(this.value instanceof PendingRowData);
    }

    public FieldValue resolve(RowSet req) throws Exception {
        if (this.isLoaded()) {
            return this.getValue();
        }
        this.value = this.source.load(this.key, req);
        return this.getValue();
    }

    /**
     * Never loads; returns null when no row has been set or loaded yet.
     */
    public FieldValue getValue() throws Exception {
        return this.value == null ? null : this.value.get(this.column);
    }
}

package RalnoMex;

/**
 * Callback that receives a key-value pair.
 */
interface StringPairSink {
    /**
     * Invoked once for each key-value pair.
     */
    public abstract void accept(String key, String value);
}

package RalnoMex;

/**
 * A request that failed: no connection, or a reply with an error status.
 */
public class HttpConnectionException extends Exception {
    public HttpConnectionException(String message) {
        super(message);
    }
}

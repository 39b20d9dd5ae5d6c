/*
 * Callback for text messages and for row data paired with an error.
 */
package RalnoMex;

public interface ErrorCallback {
  void onMessage(String message);
  void onData(
      int rowIndex, byte[] data, ApiException error) throws ApiException;
}

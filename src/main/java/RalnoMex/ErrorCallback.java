package RalnoMex;

public interface ErrorCallback {
  void onMessage(String message);
  void onData(
      int rowIndex, byte[] data, ServiceException error) throws ServiceException;
}

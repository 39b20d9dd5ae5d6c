package RalnoMex;

import java.io.InputStream;

public class ResponseStream extends StreamComponent implements DataReceiver {
  private int count = 0;
  private boolean started = false;
  private boolean mergeExtractedData = false;
  private String fileName = "";
  private String filePath = "";
  private InputStream inputStream = null; 
  private SwitchingInputStream outputStream = null;
  private byte[] buffer = ResponseStream.sharedBuffer;
  private int bufferSize = 0;
  
  public ResponseStream(Object processor, Object properties) {
    super(properties);
    if (processor instanceof ComponentHost) {
      host = (ComponentHost)processor;
    }
  }  
  
  public void setBufferSize(int bufferSize) {
    this.bufferSize = bufferSize;
  }
  
  @Override
  protected String handleProperty(PropertyKey key) throws ParseException {
     if (key.matches("writetoprogressevent")) {
      if (!key.isQuery()) {
        setWriteToProgressEvent(key.booleanValue());
        return "";
      }
      return "" + getWriteToProgressEvent();
    }
    if (key.matches("MergeExtractedData")) {
      if (!key.isQuery()) {
        this.mergeExtractedData = key.booleanValue();
        return "";
      }
      return "" + this.mergeExtractedData;
    }
    return super.handleProperty(key);
  }

  public void setFileName(String fileName) throws ParseException {
    if (state == 2) reportError(125, "Component is busy.");
    this.fileName = resolvePath(fileName);
  }
  
  @Override
  public void setSource(String source) throws ParseException {
    super.setSource(source);
    closeStream();
  }

  @Override
  public void setInputStream(InputStream stream) {
    this.sourceStream = stream;
    closeStream();
  }

  public void setFilePath(String filePath) throws ParseException {
    this.filePath = resolvePath(filePath);
    if ((!filePath.equals("")) && (!endsWithSeparator(filePath))) {
      this.filePath += pathSeparator;
    }
  }
  
  @Override
  protected void closeStream() {
    if (outputStream != null) {
    try {
      outputStream.close();
      }
      catch(Exception e) {
      throw new ParseException(e);
      }
      finally {
        outputStream = null;
      }
   }
  }

  @Override
  public void write(byte[] buffer, int offset, int pos)
  {
   writeData(buffer, pos, outputMode, outputTarget);
  }
  
  private boolean endsWithSeparator(String path) {
    if (path.length() == 0) return false;
    char lastChar = path.charAt(path.length() - 1);
    return ((lastChar == '/') || (lastChar == '\\'));
  }
}

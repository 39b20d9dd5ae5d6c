/*
 * Archive component that streams extracted data through write() to the current output target and
 * exposes the WriteToProgressEvent and MergeExtractedData settings through the generic property
 * accessor. Changing the source or input stream closes any open output stream first. File name and
 * path setters resolve their arguments, and the path is kept ending in a separator.
 */
package RalnoMex;

import java.io.InputStream;

public class ResponseStream extends ArchiveBase implements DataReceiver {
  private int count = 0;
  private boolean started = false;
  private boolean mergeExtractedData = false;
  private String fileName = "";
  private String filePath = "";
  private InputStream inputStream = null; 
  private BufferInputStream outputStream = null;
  private byte[] buffer = ResponseStream.sharedBuffer;
  private int bufferSize = 0;
  
  public ResponseStream(Object processor, Object properties) {
    super(properties);
    if (processor instanceof EventHandler) {
      // Events are wired only when the processor is an EventHandler; otherwise eventHandler is
      // left as the base class set it.
      eventHandler = (EventHandler)processor;
    }
  }  
  
  public void setBufferSize(int bufferSize) {
    this.bufferSize = bufferSize;
  }
  
  @Override
  protected String handleProperty(PropertyAccessor key) throws ParseException {
     // A get returns the value as "true" or "false", and a set returns an empty string.
     if (key.hasName("writetoprogressevent")) {
      if (!key.isGet()) {
        setWriteToProgressEvent(key.getBoolean());
        return "";
      }
      return "" + isWriteToProgressEvent();
    }
    if (key.hasName("MergeExtractedData")) {
      if (!key.isGet()) {
        this.mergeExtractedData = key.getBoolean();
        return "";
      }
      return "" + this.mergeExtractedData;
    }
    return super.handleProperty(key);
  }

  public void setFileName(String fileName) throws ParseException {
    // Renaming is refused with code 125 while state is 2; otherwise the resolved name becomes both
    // the stored file name and the output target.
    if (state == 2) fail(125, "Component is busy.");
    outputTarget = this.fileName = resolvePath(fileName);
  }
  
  @Override
  public void setSource(String source) throws ParseException {
    super.setSource(source);
    closeStream();
  }

  @Override
  public void setInputStream(InputStream stream) {
    this.archiveInput = stream;
    closeStream();
  }

  public void setFilePath(String filePath) throws ParseException {
    this.filePath = resolvePath(filePath);
    // The separator test looks at the argument as passed, so an empty path stays empty, while
    // "dir" gets a trailing separator and "dir/" does not.
    if ((!filePath.equals("")) && (!endsWithSeparator(filePath))) {
      this.filePath += pathSeparator;
    }
  }
  
  protected void closeStream() {
    if (outputStream != null) {
    try {
      outputStream.close();
      }
      catch(Exception e) {
      // Close failures surface as ParseException, and finally still clears the field so that a
      // later call does not try to close the same stream again.
      throw new ParseException(e);
      }
      finally {
        outputStream = null;
      }
   }
  }

  @Override
  public void write(byte[] buffer, int offset, int length)
  {
   // Only the slice offset..offset+length is forwarded, using the current output mode and target.
   writeData(ByteUtil.subArray(buffer, offset, length), length, outputMode, outputTarget);
  }
  
  private boolean endsWithSeparator(String path) {
    if (path.length() == 0) return false;
    char lastChar = path.charAt(path.length() - 1);
    // Both '/' and '\\' count as separators, so paths in either style are left alone.
    return ((lastChar == '/') || (lastChar == '\\'));
  }
}

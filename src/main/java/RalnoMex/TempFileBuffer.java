/*
 * Byte buffer with one write end and one read cursor, kept in memory or, when a temp directory
 * path is given, in a temporary file created on first use. Writes append, and update a running
 * checksum and byte count. Reads advance a position counter. In file mode one file pointer serves
 * both reads and writes, so reading from the start after writing depends on the seek done at
 * position 0. reset deletes the file, empties memory and restarts count, position, size and
 * checksum.
 */
package RalnoMex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class TempFileBuffer implements ReadableBuffer, WritableBuffer {
  private RunningChecksum checksum = new RunningChecksum();
  private long totalWritten = 0;
  private long readPos = 0;
  private ByteStore memBuffer = null;
  private RandomAccessFile tempRaf = null;
  private java.io.File tempFile = null;
  /**
   * Declared size set through setSize. 0 means getSize falls back to the number of bytes written.
   */
  private long size;
  private File tempDir = null;
  private boolean useTempFile = false;
  private BufferInputStream inputStream = null;
  private BufferOutputStream outputStream = null;
  
  public TempFileBuffer(String tempPath) {
    if (tempPath != null && tempPath.length() > 0) {
      tempDir = new File(tempPath);
      useTempFile = true;
    } else {
      memBuffer = new ByteStore();
      useTempFile = false;
    }
  }
  
  public RandomAccessFile getRandomAccessFile() {
    if (useTempFile && tempRaf == null) {
      // The file is created lazily in the temp directory and opened for reading and writing.
      tempRaf = openTempFile(tempDir);
    }
    return tempRaf;
  }

  private RandomAccessFile openTempFile(java.io.File tempPath) throws ParseException {
    try {
      tempFile = File.createTempFile("sevenzTemp", "tmpfile", tempPath);
      return new RandomAccessFile(tempFile, "rw");
    } catch (IOException e) {
      throw new ParseException(e);
    }
  }
  
  @Override
  public int read(byte[] buf, int start, int len) throws ParseException {
    long len2 = -1;
    if (useTempFile) {
      try {
        // A read at position 0 rewinds the shared file pointer, which writing left at the end.
        // Later reads continue from where the previous read stopped.
        if (readPos <= 0) {
          getRandomAccessFile().seek(0);
        }
        len2 = getRandomAccessFile().read(buf, start, len);
      } catch (IOException e) {
        throw new ParseException(e);
      }
    } else {
      // Copies at most the bytes between readPos and the end. For example, with 10 bytes stored,
      // readPos 8 and len 5, it copies 2.
      long avail = memBuffer.length() - readPos;
      if (avail > 0) {
        len2 = Math.min(avail, len);
        if (len2 > 0) {
          byte[] buf2 = memBuffer.copyRange((int)readPos, (int)(readPos + len2));
          for (int i = 0; i < len2; i++) {
            buf[start + i] = buf2[i];
          }
        }
      }
    }
    // At end of data the result is -1, either from the file or as the initial value in memory, and
    // readPos stays unchanged.
    if (len2 > 0) {
      readPos += len2;
    }
    return (int)len2;
  }
  
  @Override
  public void write(byte[] buf, int start, int len) {
    if (useTempFile) {
      try {
        getRandomAccessFile().write(buf, start, len);
      } catch (IOException e) {
        throw new ParseException(e);
      }
    } else {
      try {
        // appendRange takes an end offset, so start + len is passed rather than len.
        memBuffer.appendRange(buf, start, start + len);
      } catch (Exception e) {
        // Any failure while growing memory is reported as out of memory, pointing at the TempPath
        // setting.
        throw new ParseException(153, "Out of memory, please set TempPath config.");
      }
    }
    totalWritten += len;
    checksum.updateBytes(buf, start, len);
  }
  
  int readByte() throws ParseException {
    int ch = -1;
    if (useTempFile) {
      try {
        if (readPos <= 0) {
          getRandomAccessFile().seek(0);
        }
        ch = getRandomAccessFile().read();
      } catch (IOException e) {
        throw new ParseException(e);
      }
    } else {
      if (readPos < 0 || readPos >= memBuffer.length()) {
        ch = -1;
      } else {
        // Masking returns the byte as 0 to 255, so a stored 0xFF is not mistaken for the -1 end
        // marker.
        ch = memBuffer.byteAt((int)readPos) & 0xFF;
      }
    }
    if (ch > -1) {
      readPos++;
    }
    return ch;
  }
  
  void writeByte(int ch) throws ParseException {
    if (useTempFile) {
      try {
        getRandomAccessFile().write(ch);
      } catch (IOException e) {
        throw new ParseException(e);
      }
    } else {
      memBuffer.appendByte((byte)ch);
    }
    totalWritten++;
    checksum.updateByte(ch);
  }
  
  @Override
  public long getTotalWritten() {
    return totalWritten;
  }

  public void reset() throws ParseException {
    if (tempRaf != null) {
      try {
        tempRaf.close();
        tempRaf = null;
        // The temporary file is removed on reset, and the next file-mode access creates a new one.
        tempFile.delete();
        tempFile = null;
      } catch (IOException e) {
        throw new ParseException(e);
      }
    }
    if (memBuffer != null) {
      memBuffer.clear();
    }
    
    readPos = 0;
    totalWritten = 0;
    size = 0;
    checksum = new RunningChecksum();
  }

  @Override
  public long getSize() {
    // A declared size overrides the written count only when it is positive.
    if (size > 0) {
      return size;
    }
    return totalWritten;
  }

  @Override
  public void setSize(long size) {
    this.size = size;
  }

  public byte[] getBuffer() throws ParseException {
    if (useTempFile) {
      // In file mode the bytes live only on disk, so no array is returned.
      throw new ParseException("Not to support get buffer when it uses temp file.");
    } else {
      return memBuffer.toByteArray();
    }
  }

  @Override
  public InputStream getInputStream() {
    // Each stream wrapper is created once and reused, and routes through this buffer's read and
    // write methods.
    if (inputStream == null) {
      inputStream = new BufferInputStream(this);
    }
    return inputStream;
  }

  @Override
  public OutputStream getOutputStream() {
    if (outputStream == null) {
      outputStream = new BufferOutputStream(this);
    }
    return outputStream;
  }
}

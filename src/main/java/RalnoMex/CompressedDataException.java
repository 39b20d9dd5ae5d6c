package RalnoMex;

import java.io.IOException;

/**
 * Compressed input that cannot be right: a match that reaches back past the data decoded so far.
 */
public class CompressedDataException extends IOException
{
  public CompressedDataException()
  {
    super("Compressed data is corrupt");
  }
}

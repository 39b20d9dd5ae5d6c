package RalnoMex;

import java.io.IOException;
import java.io.Writer;
import java.sql.JDBCType;
import java.util.ArrayList;

/**
 * Writes out a value tree: each addCells is a line, indented two spaces for each level of depth, of the
 * cells' SQL type names (VARCHAR, INTEGER, ...) with ", " between them.
 */
public class TreeWriter
{
  private Writer out;

  public TreeWriter(Writer out)
  {
    this.out = out;
  }

  public void addCells(int depth, ArrayList<DataType> cells) throws IOException
  {
    StringBuilder line = new StringBuilder();
    for (int i = 0; i < depth; i++)
    {
      line.append("  ");
    }
    for (int i = 0; i < cells.size(); i++)
    {
      line.append(i > 0 ? ", " : "").append(typeName(cells.get(i).getType()));
    }
    this.out.write(line.append('\n').toString());
  }

  private static String typeName(int type)
  {
    try
    {
      return JDBCType.valueOf(type).getName();
    }
    catch (IllegalArgumentException e)
    {
      return String.valueOf(type);
    }
  }

  /**
   * Ends the writing: flushes the output, and closes it when close is true.
   */
  public void finish(boolean close) throws IOException
  {
    this.out.flush();
    if (close)
    {
      this.out.close();
    }
  }
}

package RalnoMex;

/**
 * What a node of a value tree was built from; its type is the node's cell.
 */
public interface SourceElement
{
  DataType getDataType();
}

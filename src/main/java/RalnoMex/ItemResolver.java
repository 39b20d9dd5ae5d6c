package RalnoMex;

public interface ItemResolver
{
  public abstract Identifier resolve(ColumnDefinition2 columndefinition2)
      throws Exception;

  public abstract boolean accepts(ColumnDefinition2 columndefinition2);
}

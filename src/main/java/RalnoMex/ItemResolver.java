/*
 * Contract that says whether a selected column is accepted and resolves it to an identifier.
 */
package RalnoMex;

public interface ItemResolver
{
  public abstract Identifier resolve(SelectColumn columndefinition2)
      throws Exception;

  public abstract boolean accepts(SelectColumn columndefinition2);
}

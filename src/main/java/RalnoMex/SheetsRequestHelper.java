/*
 * Logger base bound to a handle and id, adding no behavior.
 */
package RalnoMex;

public class SheetsRequestHelper extends LoggerBase
{
  public SheetsRequestHelper(LoggerHandle ctx, String oid)
  {
    super(ctx, oid);
  }
}

/*
 * A checked exception carrying a ModificationType and an optional payload of any type; toString
 * reports only the type. The enum lists the kinds of query modification it can signal.
 */
package RalnoMex;

public class QueryModificationException extends Exception
{
    private ModificationType type;
    private Object payload;

    public QueryModificationException(ModificationType type, Object payload)
    {
        this.type = type;
        this.payload = payload;
    }

    public ModificationType getType()
    {
        return type;
    }

    public Object getPayload()
    {
        return payload;
    }

    @Override
    public String toString()
    {
        return "Internal query modification error: " + type;
    }

    public static enum ModificationType
    {
        JOIN_INVERSION,
        JOIN_SUBQUERY_FILTER_EXECUTION,
        MERGE_JOIN_IMPOSSIBLE,
        CUSTOM_MODIFICATION
    }
}

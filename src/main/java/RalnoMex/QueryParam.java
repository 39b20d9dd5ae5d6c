package RalnoMex;

/**
 * A parameter of a request's URL: a name and its value (a path part {name} or a query parameter).
 */
public class QueryParam
{
	public String name;
	public String value;

	public QueryParam(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
}

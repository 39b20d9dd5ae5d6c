package RalnoMex;

/**
 * A function of a request or reply template: its text for a value and the template's arguments.
 */
public interface FormatterFunction
{
	String evaluate(String value, String[] arguments) throws ApiException;
}

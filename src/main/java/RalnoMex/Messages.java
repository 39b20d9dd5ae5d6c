package RalnoMex;

/**
 * Fills {0}, {1}, ... in a message with its arguments; quotes stay as they are.
 */
public class Messages
{
	public static String format(String pattern, Object... arguments)
	{
		if (pattern == null || arguments == null)
		{
			return pattern;
		}
		String result = pattern;
		for (int i = 0; i < arguments.length; i++)
		{
			result = result.replace("{" + i + "}", String.valueOf(arguments[i]));
		}
		return result;
	}
}

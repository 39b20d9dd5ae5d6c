package RalnoMex;

import java.util.regex.Pattern;

/**
 * Matches a text with the regular expression of a LIKE pattern, case aside.
 */
public class LikeMatcher
{
	public static boolean matches(String value, String pattern)
	{
		return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
	}
}

package RalnoMex;

import java.nio.charset.StandardCharsets;

/**
 * Text helpers shared by the driver and its components.
 */
public class StringUtils
{
	public static boolean isEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	public static boolean isNullOrEmpty(String value)
	{
		return isEmpty(value);
	}

	public static String orDefault(String value, String defaultValue)
	{
		return isEmpty(value) ? defaultValue : value;
	}

	/**
	 * True when the two texts are the same, case aside.
	 */
	public static boolean matches(String expected, String value)
	{
		return expected == null ? value == null : expected.equalsIgnoreCase(value);
	}

	/**
	 * The family of the running system: Windows, Mac or Unix.
	 */
	public static String getOsName()
	{
		String name = System.getProperty("os.name", "").toLowerCase();
		if (name.startsWith("windows"))
		{
			return "Windows";
		}
		return name.startsWith("mac") ? "Mac" : "Unix";
	}

	public static byte[] toBytes(String value)
	{
		return value.getBytes(StandardCharsets.UTF_8);
	}

	public static String messageOf(Throwable e)
	{
		if (e == null)
		{
			return "";
		}
		return isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage();
	}

	/**
	 * The first exception of the given class in the chain of causes, or null.
	 */
	public static Throwable unwrapAs(Throwable e, Class type)
	{
		for (Throwable cause = e; cause != null; cause = cause.getCause())
		{
			if (type.isInstance(cause))
			{
				return cause;
			}
		}
		return null;
	}
}

package RalnoMex;

/**
 * A component's config request, "name[=value]": without "=" it reads the setting, with it it sets the
 * value. The name may hold an index in brackets ("Files[2].CompressionLevel" or "Files.CompressionLevel[2]"),
 * which getIndex gives and hasName leaves out.
 */
public class PropertyAccessor {
	private String name;
	private String value = null;
	private int index = 0;

	public PropertyAccessor(String request) {
		int eq = request.indexOf('=');
		name = (eq < 0) ? request.trim() : request.substring(0, eq).trim();
		if (eq >= 0) {
			value = request.substring(eq + 1);
		}

		int open = name.indexOf('[');
		int close = name.indexOf(']', open + 1);
		if (open >= 0 && close > open) {
			index = Integer.parseInt(name.substring(open + 1, close).trim());
			name = name.substring(0, open) + name.substring(close + 1);
		}
	}

	/**
	 * Whether the request is for the setting of this name (case does not matter).
	 */
	public boolean hasName(String settingName) {
		return name.equalsIgnoreCase(settingName);
	}

	/**
	 * Whether the request reads the setting (it has no "=value").
	 */
	public boolean isGet() {
		return null == value;
	}

	public String getString() {
		return (null == value) ? "" : value;
	}

	public boolean getBoolean() {
		return getString().trim().equalsIgnoreCase("true");
	}

	/**
	 * The value as a number: decimal, or hexadecimal after "0x".
	 */
	public int getInt() {
		String text = getString().trim();
		return text.toLowerCase().startsWith("0x") ? Integer.parseInt(text.substring(2), 16) : Integer.parseInt(text);
	}

	/**
	 * The value as a long number (decimal).
	 */
	public long getLong() {
		return Long.parseLong(getString().trim());
	}

	public int getIndex() {
		return index;
	}
}

package RalnoMex;

import java.util.Hashtable;

/**
 * The RSA options of a component: which API, PSS signatures, OAEP encryption and its hashes and label
 * (OAEPParams, a text). handleConfig reads ("Name") or sets ("Name=value") one; the names it does not know
 * read as "" and are not kept.
 */
class CryptoSettings
{
	private static final String[] NAMES = { "UseCryptoAPI", "UseInternalSecurityAPI", "UsePSS", "UseOAEP", "RequirePSS",
		"RequireOAEP", "OAEPRSAHashAlgorithm", "OAEPMGF1HashAlgorithm", "OAEPParams" };
	private static final String[] DEFAULTS = { "false", "true", "false", "false", "false", "false", "SHA1", "SHA1", "" };

	private Hashtable values = new Hashtable();

	/**
	 * The arguments are the component's source and info; the settings do not need them.
	 */
	public CryptoSettings(Object source, Object info)
	{
		for (int i = 0; i < NAMES.length; i++)
			values.put(NAMES[i].toLowerCase(), DEFAULTS[i]);
	}

	/**
	 * Sets an option given as "Name=value".
	 */
	public void setOption(String option)
	{
		handleConfig(new PropertyAccessor(option));
	}

	public String handleConfig(PropertyAccessor accessor)
	{
		for (int i = 0; i < NAMES.length; i++)
		{
			if (accessor.hasName(NAMES[i]))
			{
				if (accessor.isGet())
					return (String) values.get(NAMES[i].toLowerCase());
				values.put(NAMES[i].toLowerCase(), accessor.getString());
			}
		}
		return "";
	}

	public String getString(String name)
	{
		return (String) values.get(name.toLowerCase());
	}

	public boolean getBoolean(String name)
	{
		return getString(name).trim().equalsIgnoreCase("true");
	}
}

package RalnoMex;

/**
 * The base of the crypto processors, and the constants the TLS and OpenPGP pieces share. A processor's
 * settings go through config("Name[=value]"); the base knows UseFIPSCompliantAPI, and the others read as ""
 * and are not kept.
 */
class BaseCryptoProcessor
{
	/** No bytes: the value of an empty field. */
	public static final byte[] EMPTY_BYTES = new byte[0];

	/** The OpenPGP hash algorithm ids in order of preference: SHA-512, SHA-384, SHA-256, SHA-224, SHA-1. */
	public static final byte[] HASH_IDS = { 10, 9, 8, 11, 2 };

	protected Object settings;
	protected boolean fipsMode = false;

	public BaseCryptoProcessor(Object settings)
	{
		this.settings = settings;
	}

	public String config(String request) throws ParseException
	{
		return config(new PropertyAccessor(request));
	}

	protected String config(PropertyAccessor invocation) throws ParseException
	{
		if (invocation.hasName("UseFIPSCompliantAPI"))
		{
			if (invocation.isGet())
				return "" + fipsMode;
			fipsMode = invocation.getBoolean();
		}
		return "";
	}

	/**
	 * Makes the processor ready for the next message; all also sets the base's settings back to their
	 * defaults.
	 */
	protected void resetState(boolean all)
	{
		if (all)
			fipsMode = false;
	}
}

package RalnoMex;

/**
 * An element of any tag that may be left out (the trailing MAC data of PaddedCodec): enabled when it is
 * there.
 */
class ChecksumCodec extends ByteSource
{
	private boolean enabled = false;

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}

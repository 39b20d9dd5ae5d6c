package RalnoMex;

/**
 * Signs and verifies with an EC (ECDSA) or EdDSA certificate; see ComponentBase.
 */
class EcEngine extends ComponentBase
{
	public EcEngine(Object source, Object info)
	{
		super(source, info);
	}
}

package RalnoMex;

/**
 * The working state of a signature, which reset makes ready for the next one.
 */
abstract class SignatureStateBase
{
	public abstract void reset();
}

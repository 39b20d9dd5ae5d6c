package RalnoMex;

import java.math.BigInteger;

/**
 * The (EC)DH key exchange of a TLS handshake: make a key pair, send the public value, take the peer's and
 * compute the shared secret. keyBits is the size of the public value, namedCurve the TLS group id when
 * one was named.
 */
abstract class EccKeyBase
{
	protected int keyBits;
	protected int namedCurve;

	public abstract byte[] getPublicValue();

	public abstract byte[] getEncodedPublicValue();

	public abstract void setPrime(BigInteger prime);

	public abstract void setGenerator(BigInteger generator);

	public abstract void checkParameters();

	public abstract void generateKeys(int keySize) throws ParseException;

	public abstract byte[] computeSecret();

	public abstract byte[] computePremasterSecret();

	public abstract void setPeerPublicValue(byte[] peerKey);
}

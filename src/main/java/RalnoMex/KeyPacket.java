package RalnoMex;

import java.io.IOException;
import org.bouncycastle.bcpg.PublicKeyPacket;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;

/**
 * An OpenPGP public key or public subkey packet (tag 6 or 14); BouncyCastle reads the key in it.
 */
class KeyPacket extends BasePacket
{
	/**
	 * The key id: the last 8 bytes of the fingerprint, in 16 hexadecimal digits (upper case).
	 */
	public String getKeyId() throws ParseException
	{
		return String.format("%016X", toPublicKey().getKeyID());
	}

	PGPPublicKey toPublicKey() throws ParseException
	{
		try
		{
			return new PGPPublicKey((PublicKeyPacket) open().readPacket(), new JcaKeyFingerprintCalculator());
		}
		catch (IOException | PGPException | ClassCastException e)
		{
			throw new ParseException(119, "Not a public key packet: " + ParseException.describe(e));
		}
	}
}

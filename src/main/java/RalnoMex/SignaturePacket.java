package RalnoMex;

import java.io.IOException;
import java.util.Vector;
import org.bouncycastle.bcpg.SignatureSubpacket;
import org.bouncycastle.bcpg.sig.TrustSignature;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureSubpacketVector;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;

/**
 * An OpenPGP signature packet (tag 2). BouncyCastle reads it and checks it; its hashed subpackets give the
 * values here, and getSubpackets gives those of the program's subpacket classes (Notation Data, Signature
 * Target).
 */
class SignaturePacket extends BasePacket
{
	private boolean selfSigned = false;

	/**
	 * Empties the packet: no signature.
	 */
	public void initialize()
	{
		load(BaseCryptoProcessor.EMPTY_BYTES, 0);
		selfSigned = false;
	}

	public int getSignatureType() throws ParseException
	{
		return toSignature().getSignatureType();
	}

	/**
	 * When the signature was made, in seconds since 1970.
	 */
	public long getCreationTime() throws ParseException
	{
		return toSignature().getCreationTime().getTime() / 1000;
	}

	/**
	 * The level of a trust signature (subpacket 5); 0 when there is none.
	 */
	public int getTrustLevel() throws ParseException
	{
		TrustSignature trust = hashed().getTrust();
		return (trust == null) ? 0 : trust.getDepth();
	}

	/**
	 * How many seconds after its creation the signature expires (subpacket 3); 0 when it does not.
	 */
	public int getValidity() throws ParseException
	{
		return (int) hashed().getSignatureExpirationTime();
	}

	/**
	 * Whether the last verify found the signature made by the key it is about.
	 */
	public boolean isSelfSigned()
	{
		return selfSigned;
	}

	public void writeCreation(ByteBuffer buffer) throws ParseException
	{
		writeSubpacket(buffer, 2);
	}

	public void writeExpiration(ByteBuffer buffer) throws ParseException
	{
		writeSubpacket(buffer, 9);
	}

	public void writeKeyFlags(ByteBuffer buffer) throws ParseException
	{
		writeSubpacket(buffer, 27);
	}

	public void writeSignatureType(ByteBuffer buffer) throws ParseException
	{
		buffer.append((byte) getSignatureType());
	}

	/**
	 * The hashed subpackets that have a class here: NamedValueRecord (20) and PublicKeyDigest (31).
	 */
	public Vector getSubpackets() throws ParseException
	{
		Vector result = new Vector();
		SignatureSubpacket[] subpackets = hashed().toArray();
		for (int i = 0; i < subpackets.length; i++)
		{
			AbstractPacket packet;
			if (subpackets[i].getType() == 20)
				packet = new NamedValueRecord();
			else if (subpackets[i].getType() == 31)
				packet = new PublicKeyDigest();
			else
				continue;
			packet.load(subpackets[i].getData(), subpackets[i].isCritical());
			result.add(packet);
		}
		return result;
	}

	/**
	 * Checks the signature with the signer's key: over the key and the user id (a certification), over the
	 * key alone when the signer is the key (a direct-key signature), or over the signer's key and the key
	 * (a subkey binding).
	 */
	public boolean verify(KeyPacket signer, KeyPacket key, BasePacket... userId) throws ParseException
	{
		try
		{
			PGPSignature signature = toSignature();
			PGPPublicKey signerKey = signer.toPublicKey();
			PGPPublicKey signedKey = key.toPublicKey();
			signature.init(new JcaPGPContentVerifierBuilderProvider(), signerKey);
			boolean valid;
			if (userId.length > 0)
				valid = signature.verifyCertification(userId[0].getBody(), signedKey);
			else if (signerKey.getKeyID() == signedKey.getKeyID())
				valid = signature.verifyCertification(signedKey);
			else
				valid = signature.verifyCertification(signerKey, signedKey);
			selfSigned = valid && signerKey.getKeyID() == signedKey.getKeyID();
			return valid;
		}
		catch (PGPException e)
		{
			throw new ParseException(119, "Cannot verify the signature: " + ParseException.describe(e));
		}
	}

	private PGPSignature toSignature() throws ParseException
	{
		try
		{
			return new PGPSignature(open());
		}
		catch (IOException | PGPException | RuntimeException e)
		{
			throw new ParseException(119, "Not a signature packet: " + ParseException.describe(e));
		}
	}

	private PGPSignatureSubpacketVector hashed() throws ParseException
	{
		return toSignature().getHashedSubPackets();
	}

	private void writeSubpacket(ByteBuffer buffer, int type) throws ParseException
	{
		SignatureSubpacket subpacket = hashed().getSubpacket(type);
		if (subpacket == null)
			return;
		try
		{
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			subpacket.encode(out);
			buffer.append(out.toByteArray());
		}
		catch (IOException e)
		{
			throw new ParseException(e);
		}
	}
}

package RalnoMex;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.XECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPublicKeySpec;
import javax.crypto.KeyAgreement;

/**
 * Key pairs and ECDH/XDH key agreement of the EccValue curves, on the JDK.
 */
class FipsUtil
{
	private static final String[] CURVES = { "secp256r1", "secp384r1", "secp521r1", null, null, "X25519", "X448" };

	/**
	 * A new key pair on the curve: private key and public value.
	 */
	public static EccValue generateKey(int curveId) throws ParseException
	{
		if (curveId < 0 || curveId >= CURVES.length || CURVES[curveId] == null)
			throw new ParseException("Unknown ECC curve algorithm.");
		try
		{
			EccValue value = new EccValue();
			value.curveId = curveId;
			if (value.isRaw())
			{
				KeyPairGenerator generator = KeyPairGenerator.getInstance("XDH");
				generator.initialize(new NamedParameterSpec(CURVES[curveId]));
				KeyPair pair = generator.generateKeyPair();
				int size = (curveId == 5) ? 32 : 56;
				value.raw = reverse(toBytes(((XECPublicKey) pair.getPublic()).getU(), size));
				value.privateKey = pair.getPrivate();
			}
			else
			{
				KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
				generator.initialize(new ECGenParameterSpec(CURVES[curveId]));
				KeyPair pair = generator.generateKeyPair();
				ECPublicKey key = (ECPublicKey) pair.getPublic();
				int size = (key.getParams().getCurve().getField().getFieldSize() + 7) / 8;
				value.bytes = new byte[1 + 2 * size];
				value.bytes[0] = 4;
				System.arraycopy(toBytes(key.getW().getAffineX(), size), 0, value.bytes, 1, size);
				System.arraycopy(toBytes(key.getW().getAffineY(), size), 0, value.bytes, 1 + size, size);
				value.privateKey = pair.getPrivate();
			}
			return value;
		}
		catch (GeneralSecurityException e)
		{
			throw new ParseException(e);
		}
	}

	/**
	 * The shared secret of a private key (from generateKey) and the peer's public value on the same curve.
	 */
	public static byte[] agree(EccValue privateKey, EccValue publicKey) throws ParseException
	{
		try
		{
			PublicKey peer;
			KeyAgreement agreement;
			if (privateKey.isRaw())
			{
				byte[] u = reverse(publicKey.raw);
				if (privateKey.curveId == 5)
					u[0] &= 0x7F;
				peer = KeyFactory.getInstance("XDH").generatePublic(
					new XECPublicKeySpec(new NamedParameterSpec(CURVES[privateKey.curveId]), new BigInteger(1, u)));
				agreement = KeyAgreement.getInstance("XDH");
			}
			else
			{
				byte[] point = publicKey.bytes;
				int size = (point.length - 1) / 2;
				if (point[0] != 4 || point.length != 1 + 2 * size)
					throw new ParseException("Unsupported EC point encoding.");
				ECParameterSpec params = ((ECPrivateKey) privateKey.privateKey).getParams();
				ECPoint w = new ECPoint(new BigInteger(1, ByteUtil.subArray(point, 1, size)),
					new BigInteger(1, ByteUtil.subArray(point, 1 + size, size)));
				peer = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, params));
				agreement = KeyAgreement.getInstance("ECDH");
			}
			agreement.init(privateKey.privateKey);
			agreement.doPhase(peer, true);
			return agreement.generateSecret();
		}
		catch (GeneralSecurityException e)
		{
			throw new ParseException(e);
		}
	}

	/**
	 * Whether triple DES can be used: the JDK's providers offer DESede.
	 */
	public static boolean isTripleDesAllowed()
	{
		try
		{
			javax.crypto.Cipher.getInstance("DESede/CBC/PKCS5Padding");
			return true;
		}
		catch (GeneralSecurityException e)
		{
			return false;
		}
	}

	/**
	 * The unsigned big-endian bytes of a number, size bytes long.
	 */
	private static byte[] toBytes(BigInteger number, int size)
	{
		byte[] value = number.toByteArray();
		byte[] result = new byte[size];
		int count = Math.min(value.length, size);
		System.arraycopy(value, value.length - count, result, size - count, count);
		return result;
	}

	private static byte[] reverse(byte[] data)
	{
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			result[i] = data[data.length - 1 - i];
		return result;
	}
}

package RalnoMex;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Signs, verifies and encrypts with an RSA certificate, under the RSA options of RsaSecurityProvider:
 * UsePSS (or RequirePSS) signs and verifies RSASSA-PSS (MGF1 and salt of the hash), UseOAEP encrypts with
 * OAEP (OAEPRSAHashAlgorithm, OAEPMGF1HashAlgorithm, the label OAEPParams), else PKCS #1 v1.5. encrypt
 * uses the signing certificate's public key.
 */
class RsaEngine extends RsaSecurityProvider
{
	private byte[] output = BaseCryptoProcessor.EMPTY_BYTES;

	public RsaEngine(Object source, Object info)
	{
		super(source, info);
	}

	public void setUseOaep(boolean value)
	{
		applyOption("UseOAEP=" + value);
	}

	public void setOaepAlgorithm(String hashName)
	{
		applyOption("OAEPRSAHashAlgorithm=" + hashName);
	}

	public void setOaepParameter(String label)
	{
		applyOption("OAEPParams=" + label);
	}

	public void encrypt() throws ParseException
	{
		try
		{
			Cipher cipher;
			if (cryptoHelper.getBoolean("UseOAEP"))
			{
				cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
				String label = cryptoHelper.getString("OAEPParams");
				cipher.init(Cipher.ENCRYPT_MODE, getCert().getPublicKey(), new OAEPParameterSpec(
					jdkName(cryptoHelper.getString("OAEPRSAHashAlgorithm")), "MGF1",
					new MGF1ParameterSpec(jdkName(cryptoHelper.getString("OAEPMGF1HashAlgorithm"))),
					StringUtils.isEmpty(label) ? PSource.PSpecified.DEFAULT : new PSource.PSpecified(ByteUtil.toBytes(label))));
			}
			else
			{
				cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, getCert().getPublicKey());
			}
			output = cipher.doFinal(getInput());
		}
		catch (GeneralSecurityException e)
		{
			throw new ParseException(e);
		}
	}

	public byte[] getOutput()
	{
		return output;
	}

	@Override
	protected Signature newSignature(Key key) throws GeneralSecurityException
	{
		if (!cryptoHelper.getBoolean("UsePSS") && !cryptoHelper.getBoolean("RequirePSS"))
			return super.newSignature(key);
		String hash = jdkName(getHashName());
		Signature signature = Signature.getInstance("RSASSA-PSS");
		signature.setParameter(new PSSParameterSpec(hash, "MGF1", new MGF1ParameterSpec(hash),
			java.security.MessageDigest.getInstance(hash).getDigestLength(), 1));
		return signature;
	}

	private java.security.cert.X509Certificate getCert() throws ParseException
	{
		if (getSigningCert() == null)
			throw new ParseException("No certificate to encrypt with.");
		return getSigningCert().getCertificate();
	}

	/**
	 * The JDK's name of a hash: SHA256 is SHA-256.
	 */
	private static String jdkName(String hashName)
	{
		return hashName.toUpperCase().replaceFirst("^SHA(\\d+)$", "SHA-$1");
	}
}

package RalnoMex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * The base of the signing components (RSA, ECDSA, EdDSA; the JDK's Signature does the work): sign makes
 * the signature of the input with the signing certificate's private key, verify checks the signature with
 * the verification certificate. The hash is one of the ids 0 SHA1, 1 SHA224, 2 SHA256, 3 SHA384, 4 SHA512,
 * 7 MD5 (EdDSA has its own). The input is the data set, or the content of LocalFile when it is set.
 * Settings go through config("Name[=value]") to handleConfig; those it does not know read as "".
 */
class ComponentBase
{
	private static final String[] HASHES = { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", null, null, "MD5" };

	protected Object source;
	protected Object info;

	private String localFile = "";
	private int hashAlgorithm = 2;
	private CertificateHolder signingCert = null;
	private CertificateHolder verificationCert = null;
	private byte[] input = BaseCryptoProcessor.EMPTY_BYTES;
	private byte[] signature = BaseCryptoProcessor.EMPTY_BYTES;

	public ComponentBase(Object source, Object info)
	{
		this.source = source;
		this.info = info;
	}

	public String config(String request) throws ParseException
	{
		return handleConfig(new PropertyAccessor(request));
	}

	protected String handleConfig(PropertyAccessor accessor) throws ParseException
	{
		return "";
	}

	public String getLocalFile()
	{
		return localFile;
	}

	public void setLocalFile(String value)
	{
		localFile = value;
	}

	public void setHashAlgorithm(int id) throws ParseException
	{
		if (id < 0 || id >= HASHES.length || HASHES[id] == null)
			throw new ParseException("Unsupported hash algorithm: " + id);
		hashAlgorithm = id;
	}

	public void setSigningCert(CertificateHolder cert)
	{
		signingCert = cert;
	}

	protected CertificateHolder getSigningCert()
	{
		return signingCert;
	}

	public void setVerificationCert(CertificateHolder cert)
	{
		verificationCert = cert;
	}

	public void setInput(byte[] data)
	{
		input = data;
	}

	public void setSignature(byte[] value)
	{
		signature = value;
	}

	public byte[] getSignature()
	{
		return signature;
	}

	public void sign() throws ParseException
	{
		if (signingCert == null)
			throw new ParseException("No signing certificate.");
		try
		{
			Signature signer = newSignature(signingCert.getPrivateKey());
			signer.initSign(signingCert.getPrivateKey());
			signer.update(getInput());
			signature = signer.sign();
		}
		catch (GeneralSecurityException e)
		{
			throw new ParseException(e);
		}
	}

	/**
	 * Whether the signature is the input's under the verification certificate's key.
	 */
	public boolean verify() throws ParseException
	{
		if (verificationCert == null)
			throw new ParseException("No verification certificate.");
		try
		{
			Signature verifier = newSignature(verificationCert.getCertificate().getPublicKey());
			verifier.initVerify(verificationCert.getCertificate());
			verifier.update(getInput());
			return verifier.verify(signature);
		}
		catch (java.security.SignatureException e)
		{
			return false;
		}
		catch (GeneralSecurityException e)
		{
			throw new ParseException(e);
		}
	}

	protected byte[] getInput() throws ParseException
	{
		if (StringUtils.isEmpty(localFile))
			return input;
		try
		{
			return Files.readAllBytes(Paths.get(localFile));
		}
		catch (IOException e)
		{
			throw new ParseException(1224, "An I/O exception has occurred: " + ParseException.describe(e));
		}
	}

	protected String getHashName()
	{
		return HASHES[hashAlgorithm];
	}

	/**
	 * The JDK signature for the key: the hash with RSA or with ECDSA (r and s side by side, as XML
	 * signatures hold them), or EdDSA.
	 */
	protected Signature newSignature(Key key) throws GeneralSecurityException
	{
		String algorithm = key.getAlgorithm();
		if (algorithm.equals("EC"))
			return Signature.getInstance(getHashName() + "withECDSAinP1363Format");
		if (algorithm.equals("RSA"))
			return Signature.getInstance(getHashName() + "withRSA");
		return Signature.getInstance(algorithm);
	}
}

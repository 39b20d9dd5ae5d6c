package RalnoMex;

import java.security.cert.X509Certificate;

/**
 * Who signed a message that was verified: the signer's certificate and the hash of the signature.
 */
class SignerInfo
{
	private X509Certificate certificate;
	private String hashAlgorithm;

	public SignerInfo(X509Certificate certificate, String hashAlgorithm)
	{
		this.certificate = certificate;
		this.hashAlgorithm = hashAlgorithm;
	}

	public X509Certificate getCertificate()
	{
		return certificate;
	}

	public String getHashAlgorithm()
	{
		return hashAlgorithm;
	}
}

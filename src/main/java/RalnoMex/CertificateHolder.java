package RalnoMex;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * A certificate, with its private key when the store holds one, named as the driver's OAuthJWTCert*
 * properties name one: the store type (PFXFILE, PFXBLOB, JKSFILE, JKSBLOB: a key store; PUBLIC_KEY_FILE,
 * PUBLIC_KEY_BLOB: a certificate alone, PEM or DER), the store (a file's path, or the blob's bytes), its
 * password and the subject ("*" or "" takes the first entry; otherwise the entry whose alias is the subject
 * or whose subject name holds it). The JDK reads the store when the certificate is first asked for.
 */
class CertificateHolder
{
	private String storeType;
	private Object store;
	private String password;
	private String subject;
	private X509Certificate certificate = null;
	private PrivateKey privateKey = null;

	/**
	 * settings are the original's key loader settings ("UseInternalSecurityAPI=true"); none applies to the
	 * JDK's key stores.
	 */
	public CertificateHolder(String storeType, Object store, String password, String subject, String settings)
	{
		this.storeType = storeType;
		this.store = store;
		this.password = password;
		this.subject = subject;
	}

	public String getStoreType()
	{
		return storeType;
	}

	public Object getStore()
	{
		return store;
	}

	public String getPassword()
	{
		return password;
	}

	public String getSubject()
	{
		return subject;
	}

	public X509Certificate getCertificate() throws ParseException
	{
		load();
		return certificate;
	}

	public PrivateKey getPrivateKey() throws ParseException
	{
		load();
		if (privateKey == null)
			throw new ParseException(1201, "The certificate has no private key.");
		return privateKey;
	}

	private void load() throws ParseException
	{
		if (certificate != null)
			return;
		String type = storeType.toUpperCase();
		try (InputStream in = type.endsWith("FILE") ? new FileInputStream((String) store) : new ByteArrayInputStream((byte[]) store))
		{
			if (type.startsWith("PUBLIC_KEY"))
			{
				certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
				return;
			}
			KeyStore keyStore = KeyStore.getInstance(type.startsWith("PFX") ? "PKCS12" : type.startsWith("JKS") ? "JKS" : type);
			char[] secret = (password == null) ? new char[0] : password.toCharArray();
			keyStore.load(in, secret);
			for (Enumeration aliases = keyStore.aliases(); aliases.hasMoreElements();)
			{
				String alias = (String) aliases.nextElement();
				X509Certificate entry = (X509Certificate) keyStore.getCertificate(alias);
				if (entry == null || !(StringUtils.isEmpty(subject) || subject.equals("*") || alias.equalsIgnoreCase(subject)
					|| entry.getSubjectX500Principal().getName().toLowerCase().contains(subject.toLowerCase())))
					continue;
				certificate = entry;
				Key key = keyStore.getKey(alias, secret);
				privateKey = (key instanceof PrivateKey) ? (PrivateKey) key : null;
				return;
			}
			throw new ParseException(1202, "No certificate matches the subject " + subject + ".");
		}
		catch (IOException | GeneralSecurityException | ClassCastException e)
		{
			throw new ParseException(1202, "Cannot load the certificate store: " + ParseException.describe(e));
		}
	}
}

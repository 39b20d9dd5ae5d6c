package RalnoMex;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** A self-signed certificate made for a test, as a PFX blob (with its key) and as a certificate blob. */
class TestKeys
{
	final X509Certificate certificate;
	final byte[] pfx;

	TestKeys(String name, String keyAlgorithm, String signatureAlgorithm) throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm);
		if (keyAlgorithm.equals("RSA"))
			generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X500Name subject = new X500Name("CN=" + name);
		certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject,
			BigInteger.valueOf(System.nanoTime()), new Date(System.currentTimeMillis() - 60000),
			new Date(System.currentTimeMillis() + 3600000), subject, pair.getPublic())
			.build(new JcaContentSignerBuilder(signatureAlgorithm).build(pair.getPrivate())));
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry(name, pair.getPrivate(), "pw".toCharArray(), new X509Certificate[] { certificate });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		store.store(out, "pw".toCharArray());
		pfx = out.toByteArray();
	}

	CertificateHolder withKey()
	{
		return new CertificateHolder("PFXBLOB", pfx, "pw", "*", "");
	}

	CertificateHolder publicOnly() throws Exception
	{
		return new CertificateHolder("PUBLIC_KEY_BLOB", certificate.getEncoded(), "", "*", "");
	}
}

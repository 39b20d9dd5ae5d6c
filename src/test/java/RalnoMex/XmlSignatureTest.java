package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.security.spec.MGF1ParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class XmlSignatureTest
{
	private static final String DS = "http://www.w3.org/2000/09/xmldsig#";
	private static final String EXC = "http://www.w3.org/2001/10/xml-exc-c14n#";
	private static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
	private static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";

	private static String signedInfo(String digest)
	{
		return "<ds:SignedInfo xmlns:ds=\"" + DS + "\" Id=\"si\"><ds:CanonicalizationMethod Algorithm=\"" + EXC + "\"/>"
			+ "<ds:SignatureMethod Algorithm=\"" + RSA_SHA256 + "\"/><ds:Reference URI=\"#order\"><ds:Transforms>"
			+ "<ds:Transform Algorithm=\"" + EXC + "\"/></ds:Transforms><ds:DigestMethod Algorithm=\"" + SHA256 + "\"/>"
			+ "<ds:DigestValue>" + digest + "</ds:DigestValue></ds:Reference></ds:SignedInfo>";
	}

	private static String digestOfOrder(String document)
	{
		String canonical = SignatureUtils.canonicalizeXml(document, EXC, "#order", "", false, true);
		return SignatureUtils.digest(ByteUtil.toBytes(canonical), SHA256);
	}

	@Test
	void documentIsSignedVerifiedAndTamperedOneRefused() throws Exception
	{
		TestKeys keys = new TestKeys("Signer", "RSA", "SHA256withRSA");
		String document = "<doc xmlns=\"urn:shop\"><order Id=\"order\"><item>book</item><!-- gift --></order>SIG</doc>";
		assertEquals("<order xmlns=\"urn:shop\" Id=\"order\"><item>book</item></order>",
			SignatureUtils.canonicalizeXml(document, EXC, "#order", "", false, true));
		assertEquals("<order Id=\"order\"></order>", SignatureUtils.canonicalizeXml(
			"<!DOCTYPE doc SYSTEM \"doc.dtd\"><doc><order Id=\"order\"/></doc>", EXC, "#order", "", false, true));

		String info = SignatureUtils.canonicalizeXml(signedInfo(digestOfOrder(document)), EXC, "#si", "", false, true);
		String value = SignatureUtils.sign(info, keys.withKey(), RSA_SHA256, null);
		String signature = "<ds:Signature xmlns:ds=\"" + DS + "\">" + info + "<ds:SignatureValue>" + value
			+ "</ds:SignatureValue></ds:Signature>";
		String signed = document.replace("SIG", signature);

		// the JDK's XML signature validation takes it
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document dom = factory.newDocumentBuilder().parse(new InputSource(new StringReader(signed)));
		DOMValidateContext context = new DOMValidateContext(keys.certificate.getPublicKey(),
			dom.getElementsByTagNameNS(DS, "Signature").item(0));
		context.setIdAttributeNS((Element) dom.getElementsByTagNameNS("urn:shop", "order").item(0), null, "Id");
		assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context));

		// and so does SignatureUtils: the reference's digest and the signature of SignedInfo
		String signedInfo = SignatureUtils.canonicalizeXml(signed, EXC, "#si", "", false, true);
		assertEquals(info, signedInfo);
		assertTrue(signedInfo.contains(digestOfOrder(signed)));
		SignatureUtils.verifySignature(signedInfo, keys.publicOnly(), RSA_SHA256, value, null);

		// a changed order has another digest, and SignedInfo with that digest is refused
		String tampered = signed.replace("book", "boat");
		assertFalse(signedInfo.contains(digestOfOrder(tampered)));
		String forged = signedInfo.replace(digestOfOrder(signed), digestOfOrder(tampered));
		ParseException e = assertThrows(ParseException.class,
			() -> SignatureUtils.verifySignature(forged, keys.publicOnly(), RSA_SHA256, value, null));
		assertEquals("Failed to verify signature using SignerCert.", e.getMessage());
	}

	@Test
	void dataIsEncryptedAndItsKeyWrapped() throws Exception
	{
		TestKeys recipient = new TestKeys("Recipient", "RSA", "SHA256withRSA");
		byte[] key = CipherUtil.randomBytes(16);
		BinaryData symmetricKey = new BinaryData();
		symmetricKey.setBytes(key);
		byte[] sealed = SignatureUtils.encryptBytes("<secret/>", "http://www.w3.org/2001/04/xmlenc#aes128-cbc", symmetricKey);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
			new IvParameterSpec(sealed, 0, 16));
		assertEquals("<secret/>", ByteUtil.toText(aes.doFinal(sealed, 16, sealed.length - 16)));

		BinaryData wrapped = new BinaryData();
		SignatureUtils.wrapEncryptionKey(ByteUtil.encode(key), "sha256", recipient.publicOnly(), SHA256, "", wrapped);
		Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
		rsa.init(Cipher.DECRYPT_MODE, recipient.withKey().getPrivateKey(), new OAEPParameterSpec(
			"SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
		assertArrayEquals(key, rsa.doFinal(wrapped.getBytes()));
	}

	@Test
	void signatureOfAnotherCertificateIsRefused() throws Exception
	{
		TestKeys signer = new TestKeys("Signer", "EC", "SHA256withECDSA");
		TestKeys other = new TestKeys("Other", "EC", "SHA256withECDSA");
		String uri = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256";
		String value = SignatureUtils.sign("<a/>", signer.withKey(), uri, null);
		SignatureUtils.verifySignature("<a/>", signer.publicOnly(), uri, value, null);
		assertThrows(ParseException.class, () -> SignatureUtils.verifySignature("<a/>", other.publicOnly(), uri, value, null));
	}

	@Test
	void duplicateIdsAreFound() throws Exception
	{
		String once = "<doc><order Id=\"order\" note=\"x\" xmlns:w=\"urn:w\"/><other ID=\"other\"/></doc>";
		String twice = "<doc><order Id=\"order\"/><w:copy xmlns:w=\"urn:w\" w:id=\"order\"/></doc>";
		for (String document : new String[] { once, twice })
		{
			IdCountingRecord record = new IdCountingRecord(null, null);
			record.setIdValue("order");
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(ByteUtil.toBytes(document)), record);
			assertEquals(document == twice, record.hasDuplicates());
		}
	}
}

package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmimeTest
{
	/** A log sink that hands the processor's reports to a SmimeLogger and keeps its log lines. */
	static class Sink implements LogSink
	{
		final Vector lines = new Vector();
		final SmimeLogger logger = new SmimeLogger((AppLogger) (level, message) -> lines.add(level + " " + message));

		public void reportError(int code, String message) { logger.reportError(code, message); }
		public void reportText(String name, String value, String file, String fileName) { logger.reportText(name, value, file, fileName); }
		public void reportData(String type, String subType, String fileName, byte[] data) { logger.reportData(type, subType, fileName, data); }
		public void log(int level, String message, String procName) { lines.add(procName + ": " + message); }
	}

	@Test
	void messageIsSignedVerifiedEncryptedAndDecryptedWithItsLog(@TempDir Path logs) throws Exception
	{
		TestKeys alice = new TestKeys("Alice", "RSA", "SHA256withRSA");
		TestKeys bob = new TestKeys("Bob", "RSA", "SHA256withRSA");
		Sink sink = new Sink();
		SmimeCryptoProcessor sender = new SmimeCryptoProcessor(sink, null);
		sender.config("LogDirectory=" + logs);
		sender.config("LogFileName=smime");
		sender.addSignerCert(alice.withKey());
		sender.addRecipientCert(bob.publicOnly());
		sender.setPayload(ByteUtil.toBytes("Meet at noon."));
		sender.sign();
		assertTrue(ByteUtil.toText(sender.getPayload()).startsWith(
			"Content-Type: application/pkcs7-mime; smime-type=signed-data; name=\"smime.p7m\"\r\n"));
		sender.encrypt();
		assertTrue(ByteUtil.toText(sender.getPayload()).contains("smime-type=enveloped-data"));

		SmimeCryptoProcessor receiver = new SmimeCryptoProcessor(null, null);
		receiver.setPayload(sender.getPayload());
		receiver.setCertificate(bob.withKey());
		receiver.decrypt();
		receiver.addSignerCert(alice.publicOnly());
		receiver.verify();
		assertEquals("Meet at noon.", ByteUtil.toText(receiver.getPayload()));
		assertEquals(alice.certificate, receiver.getSignerInfo().getCertificate());

		String log = Files.readString(logs.resolve("smime.log"));
		assertTrue(log.matches("(?s)\\[[^]]+\\] \\[1\\] \\[Sign\\] Signed 13 bytes with SHA256 for 1 signer\\(s\\)\\.\r\n"
			+ "\\[[^]]+\\] \\[1\\] \\[Encrypt\\] Encrypted \\d+ bytes with AESCBC256 for 1 recipient\\(s\\)\\.\r\n"), log);
		assertEquals("Sign: Signed 13 bytes with SHA256 for 1 signer(s).", sink.lines.get(0));
	}

	@Test
	void headerLinesBeforeTheBodyAreSkippedWhicheverComesFirst() throws Exception
	{
		TestKeys bob = new TestKeys("Bob", "RSA", "SHA256withRSA");
		SmimeCryptoProcessor sender = new SmimeCryptoProcessor(null, null);
		sender.addRecipientCert(bob.publicOnly());
		sender.setPayload(ByteUtil.toBytes("hello"));
		sender.encrypt();

		SmimeCryptoProcessor receiver = new SmimeCryptoProcessor(null, null);
		receiver.setPayload(ByteUtil.toBytes("MIME-Version: 1.0\r\n" + ByteUtil.toText(sender.getPayload())));
		receiver.setCertificate(bob.withKey());
		receiver.decrypt();
		assertEquals("hello", ByteUtil.toText(receiver.getPayload()));
	}

	@Test
	void wrongCertificateIsRefused() throws Exception
	{
		TestKeys alice = new TestKeys("Alice", "RSA", "SHA256withRSA");
		TestKeys mallory = new TestKeys("Mallory", "RSA", "SHA256withRSA");
		SmimeCryptoProcessor sender = new SmimeCryptoProcessor(null, null);
		sender.setFormat("DER");
		sender.addSignerCert(alice.withKey());
		sender.addRecipientCert(alice.publicOnly());
		sender.setPayload(ByteUtil.toBytes("hello"));
		sender.sign();
		byte[] signed = sender.getPayload();
		sender.encrypt();

		Sink sink = new Sink();
		SmimeCryptoProcessor receiver = new SmimeCryptoProcessor(sink, null);
		receiver.setPayload(signed);
		receiver.addSignerCert(mallory.publicOnly());
		assertThrows(ParseException.class, receiver::verify);
		assertEquals("10221 SMIME: No certificate of the signer.", sink.lines.get(1));

		receiver.setPayload(sender.getPayload());
		receiver.setCertificate(mallory.withKey());
		ParseException e = assertThrows(ParseException.class, receiver::decrypt);
		assertEquals("The message is not encrypted for CN=Mallory.", e.getMessage());

		SmimeCryptoProcessor unsigned = new SmimeCryptoProcessor(null, null);
		unsigned.setPayload(ByteUtil.toBytes("hello"));
		unsigned.sign();
		receiver.setPayload(unsigned.getPayload());
		assertEquals("The message has no signer.", assertThrows(ParseException.class, receiver::verify).getMessage());
	}
}

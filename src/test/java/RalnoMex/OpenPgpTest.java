package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.Vector;
import org.bouncycastle.bcpg.BCPGInputStream;
import org.bouncycastle.bcpg.ContainedPacket;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.junit.jupiter.api.Test;

class OpenPgpTest
{
	private static PGPKeyPair newKey() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		return new JcaPGPKeyPair(4, PublicKeyAlgorithmTags.RSA_GENERAL, pair, new Date());
	}

	/** A self-signed user id with a notation and a signature target, exported as BouncyCastle writes it. */
	private static Vector exportKey(PGPKeyPair key, String userId) throws Exception
	{
		PGPSignatureSubpacketGenerator hashed = new PGPSignatureSubpacketGenerator();
		hashed.setSignatureCreationTime(false, new Date());
		hashed.setKeyFlags(false, 0x03);
		hashed.addNotationData(false, true, "team@example.org", "blue");
		hashed.setSignatureTarget(false, PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA256, new byte[32]);
		PGPSignatureGenerator generator = new PGPSignatureGenerator(
			new JcaPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA256), key.getPublicKey());
		generator.init(PGPSignature.POSITIVE_CERTIFICATION, key.getPrivateKey());
		generator.setHashedSubpackets(hashed.generate());
		PGPPublicKey certified = PGPPublicKey.addCertification(key.getPublicKey(), userId,
			generator.generateCertification(userId, key.getPublicKey()));

		Vector packets = new Vector();
		BCPGInputStream in = new BCPGInputStream(new ByteArrayInputStream(certified.getEncoded()));
		while (in.nextPacketTag() >= 0)
			packets.add(((ContainedPacket) in.readPacket()).getEncoded());
		return packets;
	}

	private static <T extends BasePacket> T load(T packet, byte[] bytes)
	{
		packet.load(bytes, bytes.length);
		return packet;
	}

	@Test
	void keyIsParsedWithItsUserIdSelfSignatureAndNotation() throws Exception
	{
		PGPKeyPair pair = newKey();
		Vector packets = exportKey(pair, "Alice <alice@example.org>");
		KeyPacket key = load(new KeyPacket(), (byte[]) packets.get(0));
		UserIdPacket userId = load(new UserIdPacket(), (byte[]) packets.get(1));
		SignaturePacket signature = load(new SignaturePacket(), (byte[]) packets.get(2));

		assertEquals(String.format("%016X", pair.getKeyID()), key.getKeyId());
		assertEquals("Alice <alice@example.org>", ByteUtil.toText(userId.getBody()));
		userId.setKey(key);
		userId.setPrimaryUserId(signature, 1);
		userId.verifyCertification(key);
		assertTrue(userId.isSelfSigned());
		assertEquals(0x13, userId.getSignatureType());

		Vector subpackets = signature.getSubpackets();
		NamedValueRecord notation = (NamedValueRecord) subpackets.get(0);
		assertEquals("team@example.org", notation.getName());
		assertEquals("blue", notation.getValue());
		assertEquals(0x80000000, notation.getFlags());
		assertTrue(notation.toString().contains("\r\n\t\t\tName: team@example.org\r\n\t\t\tValue: blue"));
		PublicKeyDigest target = (PublicKeyDigest) subpackets.get(1);
		assertEquals(32, target.getHashLength());
		assertTrue(target.toString().contains("Public-key Algorithm: RSA (Encrypt or Sign)\r\n\t\t\tHash Algorithm: SHA256"));

		// a direct-key signature verified through KeySignatureState
		PGPSignatureGenerator generator = new PGPSignatureGenerator(
			new JcaPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA256), pair.getPublicKey());
		generator.init(PGPSignature.DIRECT_KEY, pair.getPrivateKey());
		SignaturePacket direct = load(new SignaturePacket(), generator.generateCertification(pair.getPublicKey()).getEncoded());
		new KeySignatureState(key).verifySignature(direct);
	}

	@Test
	void certificationByAnotherKeyIsRefused() throws Exception
	{
		PGPKeyPair pair = newKey();
		Vector packets = exportKey(pair, "Bob <bob@example.org>");
		KeyPacket key = load(new KeyPacket(), (byte[]) packets.get(0));
		KeyPacket other = load(new KeyPacket(), newKey().getPublicKey().getEncoded());
		UserIdPacket userId = load(new UserIdPacket(), (byte[]) packets.get(1));
		userId.setKey(key);
		userId.setPrimaryUserId(load(new SignaturePacket(), (byte[]) packets.get(2)), 1);

		ParseException e = assertThrows(ParseException.class, () -> userId.verifyCertification(other));
		assertEquals(119, e.getCode());
		assertFalse(userId.isSelfSigned());
	}
}

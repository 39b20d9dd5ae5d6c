package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.zip.CRC32;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class CipherTest
{
	private static final HexFormat HEX = HexFormat.of();

	@Test
	void tripleDesSpecMatchesTheJdk() throws Exception
	{
		byte[] key = HEX.parseHex("0123456789abcdeffedcba9876543210");
		byte[] iv = HEX.parseHex("1122334455667788");
		byte[] text = "twenty-four bytes of 3DES".substring(0, 24).getBytes(StandardCharsets.US_ASCII);
		AesCipherSpec spec = new AesCipherSpec();

		byte[] sealed = spec.createEncryptor(key, iv).transformFinal(text, 0, text.length);

		Cipher jdk = Cipher.getInstance("DESede/CBC/NoPadding");
		byte[] threeParts = Arrays.copyOf(key, 24);
		System.arraycopy(key, 0, threeParts, 16, 8);
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(threeParts, "DESede"), new IvParameterSpec(iv));
		assertArrayEquals(jdk.doFinal(text), sealed);
		assertArrayEquals(text, spec.createDecryptor(key, iv).transformFinal(sealed, 0, sealed.length));
	}

	@Test
	void twofishGivesThePublishedVectors()
	{
		// The Twofish paper's known answers for the all-zero 128- and 256-bit keys and block.
		assertEquals("9f589f5cf6122c32b6bfec2f2ae8c35a", HEX.formatHex(twofish(new byte[16])));
		assertEquals("57ff739d4dc92c1bd7fc01700cc8216f", HEX.formatHex(twofish(new byte[32])));
	}

	private static byte[] twofish(byte[] key)
	{
		CryptoEngine engine = new CryptoEngine(key, new byte[16], 2, 1, 128);
		return engine.transformFinal(new byte[16], 0, 16);
	}

	@Test
	void chaCha20GivesThePublishedKeystream()
	{
		// Bernstein's ChaCha20, all-zero 256-bit key and nonce: the first two keystream blocks.
		CryptoBlockStream chacha = new CryptoBlockStream(new byte[32], new byte[8], 3, 20, 0, 0, 32);
		byte[] data = new byte[128];
		chacha.transform(data, 0, 100, data, 0);
		chacha.transform(data, 100, 28, data, 100);
		assertEquals("76b8e0ada0f13d90405d6ae55386bd28bdd219b8a08ded1aa836efcc8b770dc7"
			+ "da41597c5157488d7724e03fb8d84a376a43b8f41518a11cc387b669b2ee6586"
			+ "9f07e7be5551387a98ba977c732d080dcb0f29a048e3656912c6533e32ee7aed"
			+ "29b721769ce64e43d57133b074d839d531ed1f28510afb45ace10a1f4b794d6f", HEX.formatHex(data));
	}

	@Test
	void mgf1IsTheHashOfSeedAndCounter() throws Exception
	{
		byte[] seed = "seed of the mask".getBytes(StandardCharsets.US_ASCII);
		KeyDerivation mgf1 = new KeyDerivation();
		mgf1.setHashAlgorithm("SHA256");

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
		for (int counter = 0; counter < 3; counter++)
		{
			sha256.update(seed);
			sha256.update(new byte[] { 0, 0, 0, (byte) counter });
			expected.write(sha256.digest());
		}
		assertArrayEquals(Arrays.copyOf(expected.toByteArray(), 70), mgf1.deriveBytes(seed, 70));
	}

	@Test
	void zipAesEntryDecryptsWithItsPassword() throws Exception
	{
		byte[] data = "the data of a ZIP entry under strong encryption\n".repeat(3000).getBytes(StandardCharsets.US_ASCII);
		byte[] entry = strongEncrypt("secret", data, 0x6610, 256);

		InputStream in = new DecryptingInputStream(new ByteArrayInputStream(entry), "secret".getBytes(StandardCharsets.US_ASCII),
			entry.length, 0, 0);
		byte[] back = in.readAllBytes();
		// The entry's data comes with its PKCS#7 padding; a ZIP reader stops at the entry's size.
		assertEquals(data.length + 16 - data.length % 16, back.length);
		assertArrayEquals(data, Arrays.copyOf(back, data.length));

		// a stream that gives a few bytes a read, as a socket or an inflater does
		in = new DecryptingInputStream(new FilterInputStream(new ByteArrayInputStream(entry))
		{
			public int read(byte[] b, int off, int len) throws IOException
			{
				return super.read(b, off, Math.min(len, 7));
			}
		}, "secret".getBytes(StandardCharsets.US_ASCII), entry.length, 0, 0);
		assertArrayEquals(back, in.readAllBytes());
	}

	@Test
	void wrongZipPasswordIsRefused() throws Exception
	{
		byte[] entry = strongEncrypt("secret", new byte[100], 0x660E, 128);
		ParseException e = assertThrows(ParseException.class, () -> new DecryptingInputStream(
			new ByteArrayInputStream(entry), "Secret".getBytes(StandardCharsets.US_ASCII), entry.length, 0, 0));
		assertEquals(199, e.getCode());
	}

	/**
	 * A PKWARE strong-encryption entry (APPNOTE 7.2) made with javax.crypto: the decryption header (a random
	 * IV, random data encrypted with the master key, the password check data with its CRC-32 encrypted with
	 * the file key), then the data padded and encrypted with the file key.
	 */
	private static byte[] strongEncrypt(String password, byte[] data, int algId, int bits) throws Exception
	{
		byte[] iv = CipherUtil.randomBytes(16);
		byte[] masterKey = deriveKey(MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.US_ASCII)), bits);
		byte[] random = CipherUtil.randomBytes(32);
		byte[] erd = aes(masterKey, iv, Arrays.copyOf(random, 48), 16);
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(iv);
		sha1.update(random);
		byte[] fileKey = deriveKey(sha1.digest(), bits);
		byte[] check = Arrays.copyOf(CipherUtil.randomBytes(12), 16);
		CRC32 crc = new CRC32();
		crc.update(check, 0, 12);
		for (int i = 0; i < 4; i++)
			check[12 + i] = (byte) (crc.getValue() >> (8 * i));
		byte[] vdata = aes(fileKey, iv, check, 0);
		byte[] padded = Arrays.copyOf(data, data.length + 16 - data.length % 16);
		byte[] sealed = aes(fileKey, iv, padded, 16 - data.length % 16);

		ByteArrayOutputStream rest = new ByteArrayOutputStream();
		writeLe(rest, 3, 2);
		writeLe(rest, algId, 2);
		writeLe(rest, bits, 2);
		writeLe(rest, 1, 2);
		writeLe(rest, erd.length, 2);
		rest.write(erd);
		writeLe(rest, 0, 4);
		writeLe(rest, vdata.length, 2);
		rest.write(vdata);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeLe(out, iv.length, 2);
		out.write(iv);
		writeLe(out, rest.size(), 4);
		rest.writeTo(out);
		out.write(sealed);
		return out.toByteArray();
	}

	/** AES-CBC of data whose last pad bytes (PKCS#7) are set to pad. */
	private static byte[] aes(byte[] key, byte[] iv, byte[] data, int pad) throws Exception
	{
		Arrays.fill(data, data.length - pad, data.length, (byte) pad);
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	/** The key derivation of the APPNOTE (CryptDeriveKey with SHA-1). */
	private static byte[] deriveKey(byte[] hash, int bits) throws Exception
	{
		ByteArrayOutputStream key = new ByteArrayOutputStream();
		for (int c : new int[] { 0x36, 0x5C })
		{
			byte[] buf = new byte[64];
			Arrays.fill(buf, (byte) c);
			for (int i = 0; i < hash.length; i++)
				buf[i] ^= hash[i];
			key.write(MessageDigest.getInstance("SHA-1").digest(buf));
		}
		return Arrays.copyOf(key.toByteArray(), bits / 8);
	}

	private static void writeLe(ByteArrayOutputStream out, int value, int size)
	{
		for (int i = 0; i < size; i++)
			out.write(value >> (8 * i));
	}

	@Test
	void derSequenceReadsAndWritesItsParts()
	{
		byte[] der = HEX.parseHex("3008" + "020101" + "0403616263" + "00");
		TwoStageCodec codec = new TwoStageCodec();
		assertEquals(10, codec.readInto(der, 0));
		assertTrue(codec.finished);
		assertArrayEquals(new byte[] { 1 }, codec.headerCodec.value);
		assertArrayEquals("abc".getBytes(StandardCharsets.US_ASCII), codec.bodyCodec.value);

		BinaryWriter out = new BinaryWriter();
		codec.writeTo(out);
		assertArrayEquals(Arrays.copyOf(der, 10), out.toByteArray());
	}

	@Test
	void derTrailingOptionalElementIsReadAndWritten()
	{
		// A PFX: version, authSafe and the optional MAC data SEQUENCE after them.
		byte[] pfx = HEX.parseHex("3010" + "020103" + "3003040178" + "3006" + "0404" + "6d616321");
		PaddedCodec codec = new PaddedCodec();
		codec.readInto(pfx, 0);
		assertTrue(codec.finished);
		assertTrue(codec.checksumCodec.isEnabled());
		assertArrayEquals(HEX.parseHex("04046d616321"), codec.checksumCodec.value);
		BinaryWriter out = new BinaryWriter();
		codec.writeTo(out);
		assertArrayEquals(pfx, out.toByteArray());

		PaddedCodec without = new PaddedCodec();
		without.readInto(HEX.parseHex("3008" + "020103" + "3003040178"), 0);
		assertTrue(without.finished);
		assertFalse(without.checksumCodec.isEnabled());
	}
}

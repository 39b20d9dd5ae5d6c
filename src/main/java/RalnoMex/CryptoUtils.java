package RalnoMex;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Keeps secret values encrypted while they are held: AES-GCM with a key made for the running program;
 * an encrypted value starts with ENC:.
 */
public class CryptoUtils
{
	private static final String MARKER = "ENC:";
	private static final SecretKey KEY = newKey();
	private static final SecureRandom RANDOM = new SecureRandom();

	private static SecretKey newKey()
	{
		try
		{
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			return generator.generateKey();
		}
		catch (GeneralSecurityException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	public static boolean isEncrypted(String value)
	{
		return value != null && value.startsWith(MARKER);
	}

	public static String encrypt(String value)
	{
		try
		{
			byte[] iv = new byte[12];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] all = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, all, 0, iv.length);
			System.arraycopy(sealed, 0, all, iv.length, sealed.length);
			return MARKER + Base64.getEncoder().encodeToString(all);
		}
		catch (GeneralSecurityException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	public static String decrypt(String value)
	{
		try
		{
			byte[] all = Base64.getDecoder().decode(value.substring(MARKER.length()));
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(128, all, 0, 12));
			return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException | IllegalArgumentException ex)
		{
			throw new IllegalStateException("The value is not one this program encrypted.", ex);
		}
	}
}

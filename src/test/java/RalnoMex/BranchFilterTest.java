package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.tukaani.xz.FinishableWrapperOutputStream;
import org.tukaani.xz.X86Options;

class BranchFilterTest
{
	/** Bytes that look like x86 code: many E8/E9 calls and jumps with near targets. */
	private static byte[] code()
	{
		Random random = new Random(7);
		byte[] data = new byte[100000];
		random.nextBytes(data);
		for (int i = 0; i + 5 < data.length; i += 7 + random.nextInt(9))
		{
			data[i] = (byte) (random.nextBoolean() ? 0xE8 : 0xE9);
			data[i + 3] = (byte) (random.nextInt(3) - 1);
			data[i + 4] = data[i + 3] < 0 ? (byte) 0xFF : 0;
		}
		return data;
	}

	@Test
	void encodeMatchesXzAndDecodeRestores() throws Exception
	{
		byte[] original = code();
		byte[] data = original.clone();
		int done = new X86BranchFilter().filter(data, data.length, true);
		assertTrue(done > data.length - 5);
		assertFalse(java.util.Arrays.equals(original, data));

		ByteArrayOutputStream xz = new ByteArrayOutputStream();
		try (var out = new X86Options().getOutputStream(new FinishableWrapperOutputStream(xz)))
		{
			out.write(original);
		}
		assertArrayEquals(xz.toByteArray(), data);

		X86BranchFilter decoder = new X86BranchFilter();
		int half = decoder.filter(data, 50000, false);
		byte[] rest = java.util.Arrays.copyOfRange(data, half, data.length);
		decoder.filter(rest, rest.length, false);
		System.arraycopy(rest, 0, data, half, rest.length);
		assertArrayEquals(original, data);
	}
}

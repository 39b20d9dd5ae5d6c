package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class LzWindowTest
{
	private static byte[] bytes(String text)
	{
		return text.getBytes(StandardCharsets.US_ASCII);
	}

	@Test
	void decoderWindowRepeatsEarlierBytes() throws Exception
	{
		SlidingWindow window = new SlidingWindow(16, null);
		window.setLimit(12);
		for (byte b : bytes("abc"))
			window.putByte(b);
		window.copyMatch(2, 6);
		assertEquals('c', window.getByte(0));
		window.copyMatch(0, 3);
		byte[] out = new byte[16];
		assertEquals(12, window.drainTo(out, 0));
		assertEquals("abcabcabcccc", new String(out, 0, 12, StandardCharsets.US_ASCII));
		assertThrows(CompressedDataException.class, () -> window.copyMatch(12, 1));
	}

	@Test
	void outputWindowCopiesLiteralsAndMatches()
	{
		ByteWindow window = new ByteWindow();
		window.setWindow(64);
		assertTrue(window.tryWrite(bytes("snappy-"), 0, 7));
		assertTrue(window.copyMatch(7, 14));
		assertTrue(window.copyMatch(1, 3));
		assertTrue(window.copyMatch(10, 4));
		assertFalse(window.copyMatch(0, 3));
		assertFalse(window.copyMatch(40, 3));
		byte[] out = new byte[30];
		assertEquals(28, window.readInto(out, 0, 30));
		assertEquals("snappy-snappy-snappy----snap", new String(out, 0, 28, StandardCharsets.US_ASCII));
	}

	@Test
	void matchFinderFindsAnEarlierPrefix()
	{
		byte[] data = bytes("xyzwQRSTabcdQRSTq");
		LzMatchFinder finder = new LzMatchFinder(1 << 16);
		for (int pos = 0; pos + 4 <= 12; pos++)
		{
			finder.updateHash(data, pos);
			finder.setHeads(pos + 1);
		}
		finder.updateHash(data, 12);
		assertEquals(5, finder.getLargeHead());
		assertEquals(5, finder.getMediumHead());
		finder.normalizeTables(5);
		assertEquals(0, finder.getLargeHead());
	}
}

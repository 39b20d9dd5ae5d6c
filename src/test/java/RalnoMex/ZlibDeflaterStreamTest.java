package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Adler32;
import java.util.zip.Inflater;

import org.junit.jupiter.api.Test;

class ZlibDeflaterStreamTest
{
	@Test
	void zlibStreamInflatesWithItsChecksum() throws Exception
	{
		byte[] text = "a zlib stream: header, deflate data, Adler-32\n".repeat(2000).getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZlibDeflaterStream zlib = new ZlibDeflaterStream(out))
		{
			zlib.write(text, 0, 1000);
			zlib.write(text, 1000, text.length - 1000);
		}
		byte[] packed = out.toByteArray();
		assertTrue(packed.length < text.length / 10);
		assertEquals(0x78, packed[0] & 0xFF);

		Inflater inflater = new Inflater();
		inflater.setInput(packed);
		byte[] back = new byte[text.length + 1];
		assertEquals(text.length, inflater.inflate(back));
		assertTrue(inflater.finished());
		assertEquals(0, inflater.getRemaining());
		Adler32 adler = new Adler32();
		adler.update(text);
		assertEquals(adler.getValue(), inflater.getAdler());
		assertArrayEquals(text, java.util.Arrays.copyOf(back, text.length));
	}
}

package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TempFileBufferTest
{
	@TempDir
	Path dir;

	@Test
	void dataGoesToATempFileUnderTempPathAndReadsBack() throws Exception
	{
		byte[] data = new byte[3 << 20];
		new Random(1).nextBytes(data);
		TempFileBuffer buffer = new TempFileBuffer(dir.toString());
		OutputStream out = buffer.getOutputStream();
		for (int i = 0; i < data.length; i += 100000)
			out.write(data, i, Math.min(100000, data.length - i));
		assertEquals(data.length, buffer.getTotalWritten());
		File[] temp = dir.toFile().listFiles();
		assertEquals(1, temp.length);
		assertEquals(data.length, temp[0].length());
		assertThrows(ParseException.class, () -> buffer.getBuffer());

		assertArrayEquals(data, buffer.getInputStream().readAllBytes());
		buffer.reset();
		assertEquals(0, dir.toFile().listFiles().length);
	}

	@Test
	void withoutTempPathTheDataStaysInMemory() throws Exception
	{
		TempFileBuffer buffer = new TempFileBuffer(null);
		buffer.getOutputStream().write("in memory".getBytes());
		assertEquals("in memory", new String(buffer.getBuffer()));
		assertEquals("in memory", new String(buffer.getInputStream().readAllBytes()));
	}
}

package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResponseStreamTest
{
	@TempDir
	Path dir;

	@Test
	void writtenDataIsAppendedToTheFileAndRaisesTheProgressEvent() throws Exception
	{
		ByteArrayOutputStream events = new ByteArrayOutputStream();
		long[] processed = new long[1];
		ResponseStream stream = new ResponseStream((EventHandler) (data, name, bytes, percent) -> {
			events.write(data, 0, data.length);
			processed[0] = bytes;
		}, null);
		String file = dir.resolve("out.txt").toString();
		stream.setFileName(file);
		stream.write("xxHL7|".getBytes(), 2, 4);
		stream.write("ACK".getBytes(), 0, 3);
		assertEquals("HL7|ACK", new String(Files.readAllBytes(Path.of(file))));
		assertEquals("HL7|ACK", events.toString());
		assertEquals(7, processed[0]);
	}

	@Test
	void withWriteToProgressEventNoFileIsWrittenAndTheComponentIsBusyInTheEvent() throws Exception
	{
		ResponseStream[] self = new ResponseStream[1];
		int[] code = new int[1];
		self[0] = new ResponseStream((EventHandler) (data, name, bytes, percent) -> {
			try {
				self[0].setFileName("other.txt");
			}
			catch (ParseException e) {
				code[0] = e.getCode();
			}
		}, null);
		assertEquals("", self[0].config("WriteToProgressEvent=true"));
		assertEquals("true", self[0].config("WriteToProgressEvent"));
		assertEquals("", self[0].config("MergeExtractedData=true"));
		assertEquals("true", self[0].config("MergeExtractedData"));
		Path file = dir.resolve("none.txt");
		self[0].setFileName(file.toString());
		self[0].write("data".getBytes(), 0, 4);
		assertEquals(125, code[0]);
		assertFalse(Files.exists(file));
	}
}

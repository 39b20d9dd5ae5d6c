package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveTest
{
	@TempDir
	Path dir;

	private final byte[] report = "quarterly numbers\n".repeat(5000).getBytes(StandardCharsets.UTF_8);

	/** Makes a .7z with docs/report.txt, docs/notes.txt, an empty file, a folder and debug.log. */
	private File makeArchive(String password) throws IOException
	{
		File file = dir.resolve(password == null ? "plain.7z" : "secret.7z").toFile();
		try (SevenZOutputFile out = password == null ? new SevenZOutputFile(file) : new SevenZOutputFile(file, password.toCharArray()))
		{
			add(out, "docs/report.txt", report);
			add(out, "docs/notes.txt", "see report".getBytes(StandardCharsets.UTF_8));
			add(out, "empty.txt", new byte[0]);
			SevenZArchiveEntry folder = new SevenZArchiveEntry();
			folder.setName("images");
			folder.setDirectory(true);
			out.putArchiveEntry(folder);
			out.closeArchiveEntry();
			add(out, "debug.log", "trace".getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	private static void add(SevenZOutputFile out, String name, byte[] data) throws IOException
	{
		SevenZArchiveEntry entry = new SevenZArchiveEntry();
		entry.setName(name);
		entry.setLastModifiedDate(new java.util.Date(1700000000000L));
		out.putArchiveEntry(entry);
		out.write(data);
		out.closeArchiveEntry();
	}

	private ArchiveWriter open(File archive, Path target, EventHandler events)
	{
		ArchiveWriter zip = new ArchiveWriter(events, null);
		zip.setFileName(archive.getPath());
		zip.setExtractToPath(target.toString());
		return zip;
	}

	@Test
	void scanListsEntriesAndExtractAllWritesThem() throws Exception
	{
		long[] seen = new long[2];
		ArchiveWriter zip = open(makeArchive(null), dir.resolve("out"), (data, name, done, percent) -> {
			seen[0] += data.length;
			seen[1] = percent;
		});
		zip.initialize();
		Vector entries = zip.getEntries();
		assertEquals(5, entries.size());
		ArchiveEntry first = (ArchiveEntry) entries.get(0);
		assertEquals("report.txt", first.getFileName());
		assertEquals("docs/", first.getPath());
		assertEquals(report.length, first.getSize());
		assertEquals(1700000000000L, first.getModifiedTime());
		assertEquals(0x10, ((ArchiveEntry) entries.get(3)).getAttributes() & 0x10);
		assertEquals("false", zip.config("IsEncrypted"));

		zip.addAll();
		assertArrayEquals(report, Files.readAllBytes(dir.resolve("out/docs/report.txt")));
		assertEquals("see report", Files.readString(dir.resolve("out/docs/notes.txt")));
		assertEquals(0, Files.size(dir.resolve("out/empty.txt")));
		assertTrue(Files.isDirectory(dir.resolve("out/images")));
		assertEquals(report.length + 10 + 5, seen[0]);
		assertEquals(100, seen[1]);
	}

	@Test
	void passwordOpensAnEncryptedArchiveAndAWrongOneIsRefused() throws Exception
	{
		File secret = makeArchive("s3cret");
		ArchiveWriter zip = open(secret, dir.resolve("good"), null);
		zip.setPassword("s3cret");
		zip.addMatching("report.txt");
		assertArrayEquals(report, Files.readAllBytes(dir.resolve("good/docs/report.txt")));
		assertEquals("true", zip.config("IsEncrypted"));

		ArchiveWriter wrong = open(secret, dir.resolve("bad"), null);
		wrong.setPassword("guess");
		ParseException e = assertThrows(ParseException.class, () -> wrong.addAll());
		assertEquals(ArchiveIO.ERROR_PASSWORD, e.getCode());
		assertFalse(Files.exists(dir.resolve("bad/docs/report.txt")));
	}

	@Test
	void excludedFilesAreLeftOut() throws Exception
	{
		ArchiveWriter zip = open(makeArchive(null), dir.resolve("out"), null);
		zip.setExcludedFiles("*.log|notes.*");
		zip.addMatching("*");
		assertTrue(Files.exists(dir.resolve("out/docs/report.txt")));
		assertFalse(Files.exists(dir.resolve("out/docs/notes.txt")));
		assertFalse(Files.exists(dir.resolve("out/debug.log")));
	}

	@Test
	void anArchiveFromAStreamIsReadOnceForTheListAndTheExtraction() throws Exception
	{
		ArchiveWriter zip = new ArchiveWriter(null, null);
		zip.setInputStream(new java.io.FileInputStream(makeArchive(null)));
		zip.setExtractToPath(dir.resolve("out").toString());
		zip.initialize();
		assertEquals(5, zip.getEntries().size());
		zip.addAll();
		assertArrayEquals(report, Files.readAllBytes(dir.resolve("out/docs/report.txt")));
	}

	@Test
	void corruptArchiveRaisesACodedError() throws Exception
	{
		File archive = makeArchive(null);
		byte[] bytes = Files.readAllBytes(archive.toPath());
		for (int i = 100; i < 140; i++)
			bytes[i] ^= 0x5A;
		Files.write(archive.toPath(), bytes);
		ArchiveWriter zip = open(archive, dir.resolve("out"), null);
		ParseException e = assertThrows(ParseException.class, () -> zip.addAll());
		assertEquals(ArchiveIO.ERROR_DATA, e.getCode());
		assertFalse(Files.exists(dir.resolve("out/docs/report.txt")));
	}
}

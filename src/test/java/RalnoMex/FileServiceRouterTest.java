package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class FileServiceRouterTest
{
	@TempDir
	File folder;
	FileServiceRouter router;
	HttpServer server;
	String base;
	byte[] report = new byte[20000];
	String userAgent;

	@BeforeEach
	void start() throws IOException
	{
		router = new FileServiceRouter(new PathResolver(folder.getPath()));
		for (int i = 0; i < report.length; i++)
			report[i] = (byte) ('a' + i % 26);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
			if (exchange.getRequestURI().getPath().equals("/docs/report.txt"))
			{
				exchange.sendResponseHeaders(200, report.length);
				exchange.getResponseBody().write(report);
			}
			else
				exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stop()
	{
		server.stop(0);
	}

	static String names(FileEntry[] entries)
	{
		StringBuilder r = new StringBuilder();
		for (FileEntry entry : entries)
			r.append(r.length() > 0 ? "," : "").append(entry.name).append(':').append(entry.type);
		return r.toString();
	}

	@Test
	void listsAndReadsALocalFolder() throws Exception
	{
		Files.writeString(new File(folder, "b.txt").toPath(), "beta");
		Files.writeString(new File(folder, "a.txt").toPath(), "alpha");
		Files.writeString(new File(folder, "c.log").toPath(), "gamma");
		new File(folder, "sub").mkdir();

		FileEntry[] texts = router.listFiles("", "*.txt", "file");
		assertEquals("a.txt:file,b.txt:file", names(texts));
		assertEquals(5, texts[0].size);
		assertTrue(texts[0].modifiedDate.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"), texts[0].modifiedDate);
		assertEquals("sub:dir", names(router.listFiles(folder.getPath(), "s?b", "dir")));
		assertEquals("alpha", new String(router.openInputStream("a.txt", "", true).readAllBytes()));
		assertEquals("beta", new String(router.openInputStream("file://" + folder.getPath() + "/b.txt", "", true).readAllBytes()));
	}

	@Test
	void readsAnHttpLocationIntoMemory() throws Exception
	{
		assertArrayEquals(report, router.openInputStream(base + "/docs/report.txt", "", true).readAllBytes());
		assertEquals("Example Fetcher", userAgent);
		assertEquals("/docs/report.txt", router.getFullPath(base + "/docs/report.txt"));
	}

	@Test
	void aLocationThatDoesNotExist() throws Exception
	{
		assertFalse(router.exists("nope.txt", ""));
		assertThrows(FileNotFoundException.class, () -> router.openInputStream("nope.txt", "", true));
		ApiException e = assertThrows(ApiException.class, () -> router.lastModified("nope.txt"));
		assertEquals("The specified file does not exist.", e.getMessage());
		assertNull(router.listFiles("nope", "*", "file"));
	}

	@Test
	void anHttpErrorStatusIsAnIOException()
	{
		IOException e = assertThrows(IOException.class, () -> router.openInputStream(base + "/docs/gone.txt", "", true));
		assertTrue(e.getMessage().contains("404"), e.getMessage());
	}
}

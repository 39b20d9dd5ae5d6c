package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GlobalProfileReaderTest
{
	@TempDir
	File folder;

	private void write(File base, String xml) throws Exception
	{
		new File(base, "WEB-INF").mkdirs();
		Files.writeString(new File(base, "WEB-INF/RSSBus.xml").toPath(), xml);
	}

	@AfterEach
	void leaveTheWebApp()
	{
		ContextHolder.set(null);
	}

	@Test
	void readsTheGlobalProfileOfAFolder() throws Exception
	{
		write(folder, "\uFEFF<?xml version=\"1.0\"?>\n<RSSBusGlobalProfile>\n  <LogFile>/var/log/app.log</LogFile>\n  <Verbosity>3</Verbosity>\n</RSSBusGlobalProfile>");
		GlobalProfileReader reader = new GlobalProfileReader(folder.getPath());
		assertEquals("/var/log/app.log", reader.getValue("LOGFILE"));
		assertEquals(2, reader.loadProfiles().size());
		assertNull(reader.getValue("Other"));
	}

	@Test
	void aWebAppMapsThePathAndAMissingOrBrokenFileGivesNoValues() throws Exception
	{
		File app = new File(folder, "app");
		write(app, "<RSSBusGlobalProfile><Mode>web</Mode></RSSBusGlobalProfile>");
		ContextHolder.set(path -> new File(app, path.substring(2)).getPath());
		assertEquals("web", new GlobalProfileReader(folder.getPath()).getValue("mode"));
		ContextHolder.set(null);
		assertTrue(new GlobalProfileReader(folder.getPath()).loadProfiles().isEmpty());
		write(folder, "<RSSBusGlobalProfile><Mode>x</Mode>");
		assertTrue(new GlobalProfileReader(folder.getPath()).loadProfiles().isEmpty());
	}
}

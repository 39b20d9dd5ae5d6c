package RalnoMex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * SFTP file attributes (draft-ietf-secsh-filexfer) written and read again for versions 3 to 6, and the
 * sandbox of a server's paths.
 */
public class SftpAttributesTest
{
	@Test
	void attributesOfEachVersionRoundTrip()
	{
		for (int version = 3; version <= 6; version++)
		{
			FileMetadata attributes = new FileMetadata();
			attributes.setFlags(0x1 | 0x2 | 0x4 | 0x8 | 0x10 | 0x20 | 0x80 | 0x100 | 0x200 | 0x800 | 0x1000 | 0x2000 | 0x4000);
			attributes.setCreateTime(5000000000L);
			attributes.setUserName(version < 4 ? "1000" : "alice");
			attributes.setGroupName(version < 4 ? "100" : "staff");
			attributes.setMode(0644);
			attributes.setModifiedTime(1700000000000L);
			attributes.setUid(111);
			attributes.setChangeTime(1600000000000L);
			attributes.setGid(222);
			attributes.setLastWriteTime(1710000000000L);
			attributes.setExtraFlags(333);
			attributes.setDevMajor(7);
			attributes.setDevMinor(9);
			attributes.setExtraType(2);
			attributes.setComment("text/plain");
			attributes.setChecksum(4);
			attributes.setSourcePath("r\u00e9sum\u00e9.txt");
			ByteWriter written = new ByteWriter();
			attributes.writeTo(written, version);
			byte[] bytes = written.toByteArray();

			FileMetadata read = new FileMetadata(new ByteWriter(bytes), version);
			ByteWriter again = new ByteWriter();
			read.writeTo(again, version);
			assertArrayEquals(bytes, again.toByteArray(), "version " + version);
			assertEquals(5000000000L, read.getCreateTime());
			assertEquals(0644, read.getMode());
			assertEquals(1700000000000L, read.getModifiedTime());
			assertEquals(version < 4 ? "1000" : "alice", read.getUserName());
			assertEquals(version < 4 ? 0 : 333, read.getExtraFlags());
			assertEquals(version < 6 ? "" : "r\u00e9sum\u00e9.txt", read.getSourcePath());
			assertEquals("-rw-r--r--", read.formatPermissions());
		}

		// version 3: flags, size, uid, gid, permissions, atime and mtime in seconds
		FileMetadata attributes = new FileMetadata();
		attributes.setFlags(0xf);
		attributes.setCreateTime(10);
		attributes.setUserName("1");
		attributes.setGroupName("2");
		attributes.setMode(0755);
		attributes.setModifiedTime(3000);
		attributes.setLastWriteTime(4000);
		ByteWriter written = new ByteWriter();
		attributes.writeTo(written, 3);
		assertEquals("0000000F" + "000000000000000A" + "00000001" + "00000002" + "000001ED" + "00000003" + "00000004",
			ByteUtil.toHex(written.toByteArray()));
	}

	@Test
	void pathOutsideTheSandboxIsRefused() throws Exception
	{
		File base = new File(Files.createTempDirectory("sftp").toFile().getCanonicalFile(), "blah");
		base.mkdir();
		assertEquals(new File(base, "file.txt").getPath(), FileUtil.resolvePath(base.getPath(), "/sub/../file.txt"));
		ParseException refused = assertThrows(ParseException.class, () -> FileUtil.resolvePath(base.getPath(), "../blahbar/file.txt"));
		assertEquals(2001, refused.getCode());
		assertThrows(ParseException.class, () -> FileUtil.resolvePath(base.getPath(), "../../etc/passwd"));
	}
}

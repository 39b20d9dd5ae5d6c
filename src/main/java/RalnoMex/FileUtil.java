/*
 * Gathers static helpers that resolve a path and keep it under a base directory, join and
 * normalize paths, and format timestamps. Others copy local file properties into FileMetadata and
 * back, hash a byte range of a file, and replace byte patterns. The rest build binary packets in
 * ByteWriter buffers; each packet builder starts from createPacket, and the file entry and write
 * builders add path joining, version-dependent flag words and optional byte replacement. No state
 * is shared, so each method works only on its arguments and the file system.
 */
package RalnoMex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class FileUtil {
	public static boolean isHiddenFile(File file) { return file.isHidden(); }

	/**
	 * Strips one leading separator so partialPath is always taken relative to base. It then
	 * canonicalizes the joined path and rejects a result outside base with ParseException 2001,
	 * the same code used when canonicalization fails. Example: base "/srv" with partialPath
	 * "/a/../b" gives "/srv/b".
	 */
	public static String resolvePath(String base, String partialPath) {
		String partial = partialPath;
		if (isAbsolutePath(partial)) partial = partial.substring(1);

		// A bare drive such as "c:" needs a trailing separator,
		// otherwise new File("c:", "foo") gives "c:foo".
		if (base.endsWith(":")) base += "/";

		File sslFile = new File(base, partial);
		String absFile;
		try {
			absFile = sslFile.getCanonicalPath();
		} catch (IOException e) {
			throw new ParseException(2001, "Could not get canonical path for\"" + partialPath + "\": " + ParseException.describe(e));
		}

		if (isOutsideBase(absFile, base)) {
			throw new ParseException(2001, "Specified path is invalid (\"" + partialPath + "\")");
		}
		return absFile;
	}

	/* The normalized path has to start with the normalized base.  This guards
	 * against cases such as
	 *          base     = "/home/foo/blah"
	 *          filename = "../blahbar/blah"
	 * which is a valid relative path but resolves to "/home/foo/blahbar/blah",
	 * outside the specified base.
	 */
	public static boolean isOutsideBase(String absPath, String baseDir) {
		// Both sides are lower-cased first, so the check ignores case. Appending "/" lets a path
		// equal to the base pass ("/home/foo/blah/" starts with "/home/foo/blah/"), and a root
		// base is compared as "/" alone so it is not doubled to "//".
		String absDir = normalizePath(absPath.toLowerCase());
		baseDir = normalizePath(baseDir.toLowerCase());
		if (absDir.length() < baseDir.length() || !(absDir + "/").startsWith(baseDir.equals("/") ? baseDir : baseDir + "/")) {
			return true;
		}
		return false;
	}

	/**
	 * Only a leading slash or backslash counts, so a drive prefix such as "c:" is not absolute
	 * here.
	 */
	public static boolean isAbsolutePath(String pathname) { return pathname.startsWith("/") || pathname.startsWith("\\"); }

	public static boolean isExistingDirectory(String pathname) {
		File file = new File(pathname);
		return file.exists() && file.isDirectory();
	}

	/**
	 * Joins with a single "/" after removing one trailing separator from parent. An absolute child
	 * replaces parent outright unless unixSeparator is set, in which case its first character is
	 * dropped: joinPath("/a/", "/b", true) gives "/a/b".
	 */
	static String joinPath(String parent, String child, boolean unixSeparator) {
		String parentPath = parent;
		if (isAbsolutePath(child)) {
			if (!unixSeparator) {
				return child;
			}
			child = child.substring(1);
		}

		if (parentPath.endsWith("/") || parentPath.endsWith("\\")) {
			parentPath = parentPath.substring(0, parentPath.length() - 1);
		}

		return parentPath + "/" + child;
	}

	/**
	 * Applies joinPath left to right in Unix mode, so every element is appended, even an absolute
	 * one: base "/r" with {"x", "/y"} gives "/r/x/y".
	 */
	static String joinPaths(String basePath, String[] paths) {
		String currentPath = basePath;
		for (int i = 0; i < paths.length; i++) {
			currentPath = joinPath(currentPath, paths[i], true);
		}
		return currentPath;
	}

	/**
	 * Drops "." segments and lets each ".." erase itself plus the closest earlier segment still
	 * present, then rebuilds an absolute path. Example: "a/b/../c" becomes "/a/c". A ".." with
	 * nothing before it is just dropped, so the result never climbs above "/".
	 */
	static String normalizePath(String path) {
		String[] segments = ByteUtil.split(path, "/\\", false, false);
		for (int i = 0; i < segments.length; i++) {
			String segment = segments[i];
			if (segment.equals(".")) {
				segments[i] = null;
			} else if (segment.equals("..")) {
				segments[i] = null;
				// ".." also removes the nearest segment still in place before it
				for (int j = i - 1; j >= 0; j--) {
					if (segments[j] != null) {
						segments[j] = null;
						break;
					}
				}
			}
		}
		return joinSegments(segments);
	}

	/**
	 * Prefixes every non-null segment with "/", so the result is always absolute and an all-null
	 * or empty array gives "/".
	 */
	static String joinSegments(String[] segments) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < segments.length; i++) {
			if (segments[i] != null) {
				buffer.append("/");
				buffer.append(segments[i]);
			}
		}

		if (buffer.length() == 0) {
			return "/";
		}

		return buffer.toString();
	}

	/**
	 * Formats in local time, the same as formatTimeWithMode with useUtc false.
	 */
	static String formatTime(long timestamp, String formatString, String serverFormatString) {
		return formatTimeWithMode(timestamp, formatString, serverFormatString, false);
	}

	static String formatTimeWithMode(long timestamp, String formatString, String serverFormatString,
	                                 boolean useUtc) {
		DateFormatter currentTime = new DateFormatter();
		// The timestamp is added to the epoch as milliseconds. currentTime only supplies the
		// current year for choosing the default format.
		DateFormatter timeAdate = new DateFormatter("1970-01-01 00:00:00Z").plusMillis(timestamp);
		// A non-empty formatString wins over everything else, and it must not be null because
		// length() is called on it. With no server format, a date from an earlier year shows the
		// year and any other date shows the time of day. Otherwise serverFormatString is used.
		if (formatString.length() > 0) {
			if (useUtc) {
				return timeAdate.formatUtc(formatString);
			}
			return timeAdate.format(formatString);
		} else if (serverFormatString == null || serverFormatString.length() <= 0) {
			if (timeAdate.getYear() < currentTime.getYear()) {
				if (useUtc) {
					return timeAdate.formatUtc("MMM dd  yyyy");
				}
				return timeAdate.format("MMM dd  yyyy");
			}
			if (useUtc) {
				return timeAdate.formatUtc("MMM dd HH:mm");
			}
			return timeAdate.format("MMM dd HH:mm");
		} else {
			if (useUtc) {
				return timeAdate.formatUtc(serverFormatString);
			}
			return timeAdate.format(serverFormatString);
		}
	}

	static boolean fillAttributesFromPath(String path, FileMetadata attributes, int attrPack, boolean populateFullAttrs) {
		return fillAttributes(new File(path), attributes, attrPack, populateFullAttrs);
	}

	/**
	 * Hashes bytesToRead bytes of the file after skipping length bytes, in chunks of at most 4096.
	 * Math.min caps each read at what is still wanted, so once bytesToRead reaches 0 a zero-length
	 * read returns 0 and ends the loop. If the file ends first, the leftover count raises
	 * ParseException 305.
	 */
	static byte[] computeFileHash(String path, long length, long bytesToRead, String cache) throws Exception {
		CipherUtil cipher = new CipherUtil();
		cipher.init(cache);
		FileInputStream fileInputStream = new FileInputStream(path);
		byte[] data = new byte[4096];
		fileInputStream.skip(length);
		int read;
		while ((read = fileInputStream.read(data, 0, (int) Math.min(bytesToRead, (long) 4096))) > 0) {
			cipher.update(data, 0, read, false);
			bytesToRead -= (long) read;
		}
		fileInputStream.close();
		if (bytesToRead > 0) {
			throw new ParseException(305, "Failed to calculator hash.");
		}
		// Closes the digest with an empty final block before the result is read.
		cipher.doFinal(new byte[0], true);
		return cipher.getResult();
	}

	/**
	 * Returns false without touching attributes when the file is missing. Directories get version
	 * 2 and mode 7<<6|5<<3|5 = 493 (octal 755); files get version 1 and 6<<6|4<<3|4 = 420 (octal
	 * 644). Clearing bit 128 turns 644 into 444 for a file that cannot be written.
	 */
	static boolean fillAttributes(File file, FileMetadata attributes, int attrPack, boolean populateFullAttrs) {
		if (!file.exists()) return false;
		int mode = 0;

		// The file type bits are only added to the mode for attrPack 3 and below
		if (file.isDirectory()) {
			attributes.setVersion(2);
			mode = ((7 << 6) | (5 << 3)) | 5;
			// 1<<14 is 16384 here; a file gets 1<<15, which is 32768, instead.
			if (attrPack <= 3) mode |= 1 << 14;
		} else {
			attributes.setVersion(1);
			mode = ((6 << 6) | (4 << 3)) | 4;
			if (!file.canWrite()) mode &= ~128;
			if (attrPack <= 3) mode |= 1 << 15;
			attributes.setCreateTime(file.length());
		}
		attributes.setMode(mode);
		long timestamp = file.lastModified();
		// Keeps the sub-second part of lastModified scaled by 1000000: 1234567 ms gives 567 and
		// then 567000000. That value goes into three fields below, while the full millisecond
		// value goes into the three time fields.
		final int nanos = (int)((timestamp % 1000) * 1000000);

		attributes.setLastWriteTime(timestamp);
		attributes.setExtraFlags(nanos);
		attributes.setChangeTime(timestamp);
		attributes.setGid(nanos);
		attributes.setModifiedTime(timestamp);
		attributes.setUid(nanos);
		return true;
	}

	/**
	 * Only a positive lastWriteTime changes the file. The time set is lastWriteTime plus
	 * extraFlags divided by 1000000, so extraFlags 567000000 adds 567.
	 */
	public static void applyModifiedTime(String path, FileMetadata fileMetadata) {
		File file = new File(path);
		if (fileMetadata.getLastWriteTime() > 0L) {
			file.setLastModified(fileMetadata.getLastWriteTime() + fileMetadata.getExtraFlags() / 1000000);
		}
	}


	/**
	 * Splits on ";" and reads each entry through PropertyAccessor. Each known name fills the same
	 * FileMetadata field that formatAttributes reads it from, so the two round-trip, and unknown
	 * names are ignored.
	 */
	public static void parseAttributes(FileMetadata fileMetadata, String extAttrStr) {
		PropertyAccessor propertyAccessor;
		String[] attribs = ByteUtil.split(extAttrStr, ";", true, false);
		for (int i = 0; i < attribs.length; i++) {
			propertyAccessor = new PropertyAccessor(attribs[i]);
			if (propertyAccessor.hasName("MIMEType")) {
				fileMetadata.setComment(propertyAccessor.getString());
			} else if (propertyAccessor.hasName("AllocationSize")) {
				fileMetadata.setAccessTime(propertyAccessor.getLong());
			} else if (propertyAccessor.hasName("ATimeNS")) {
				fileMetadata.setUid(propertyAccessor.getInt());
			} else if (propertyAccessor.hasName("MTimeNS")) {
				fileMetadata.setExtraFlags(propertyAccessor.getInt());
			} else if (propertyAccessor.hasName("CreateTimeNS")) {
				fileMetadata.setGid(propertyAccessor.getInt());
			} else if (propertyAccessor.hasName("TextHint")) {
				fileMetadata.setExtraType(propertyAccessor.getInt());
			} else if (propertyAccessor.hasName("LinkCount")) {
				fileMetadata.setChecksum(propertyAccessor.getInt());
			} else if (propertyAccessor.hasName("UntranslatedName")) {
				fileMetadata.setSourcePath(propertyAccessor.getString());
			}
		}
	}

	/**
	 * Writes name=value pairs joined by ";" with no trailing separator. A null comment or source
	 * path appears as the text "null".
	 */
	public static String formatAttributes(FileMetadata fileMetadata) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("MIMEType");
		buffer.append("=");
		buffer.append(fileMetadata.getComment());
		buffer.append(";");
		buffer.append("AllocationSize");
		buffer.append("=");
		buffer.append(fileMetadata.getAccessTime());
		buffer.append(";");
		buffer.append("ATimeNS");
		buffer.append("=");
		buffer.append(fileMetadata.getUid());
		buffer.append(";");
		buffer.append("MTimeNS");
		buffer.append("=");
		buffer.append(fileMetadata.getExtraFlags());
		buffer.append(";");
		buffer.append("CreateTimeNS");
		buffer.append("=");
		buffer.append(fileMetadata.getGid());
		buffer.append(";");
		buffer.append("TextHint");
		buffer.append("=");
		buffer.append(fileMetadata.getExtraType());
		buffer.append(";");
		buffer.append("LinkCount");
		buffer.append("=");
		buffer.append(fileMetadata.getChecksum());
		buffer.append(";");
		buffer.append("UntranslatedName");
		buffer.append("=");
		buffer.append(fileMetadata.getSourcePath());
		return buffer.toString();
	}

	/**
	 * Codes 25 and 26 share one message, while 4 and any code not listed fall through to "Server
	 * error.".
	 */
	public static String errorMessage(int errorCode) {
		switch (errorCode) {
			case 0:
				return "OK";
			case 1:
				return "End of file reached.";
			case 2:
				return "File does not exist.";
			case 3:
				return "Permission denied.";
			case 5:
				return "Bad message received.";
			case 6:
				return "No connection.";
			case 7:
				return "Connection lost";
			case 8:
				return "Operation not supported.";
			case 9:
				return "The handle value was invalid.";
			case 10:
				return "The file path does not exist or is invalid.";
			case 11:
				return "File already exists.";
			case 12:
				return "The file is on read-only media, or the media is write protected.";
			case 13:
				return "The requested operation cannot be completed because there is no"+
					"media available in the drive.";
			case 14:
				return "Out of space.";
			case 15:
				return "Quota exceeded.";

			case 16:
				return "The principal specified is unknown.";
			case 17:
				return "The file could not be opened because it is locked by another process.";
			case 18:
				return "The directory is not empty.";
			case 19:
				return "The specified file is not a directory.";
			case 20:
				return "The filename is not valid.";
			case 21:
				return "Too many symbolic links.";
			case 22:
				return "The file cannot be deleted.";
			case 23:
				return "One of the parameters was invalid.";
			case 24:
				return "The specified file is a directory.";

			case 25: case 26:
				return "The byte range could not be locked.";
			case 27:
				return "An operation was attempted on a file for which a delete operation is pending.";

			case 28:
				return "File is corrupt.";

			case 29:
				return "The specified owner is not valid.";
			case 30:
				return "The specified group is not valid.";
			case 31:
				return "The byte range lock could not be obtained.";
		}
		return "Server error.";
	}

	/**
	 * Maps a lone backslash to '/' when forward slashes are in use.
	 *
	 * @param useForwardAsDefault   Use '/' as separator.
	 * @param path Path to format.
	 * @return the path, or "/" for a lone backslash.
	 */
	public static String normalizeSeparator(boolean useForwardAsDefault, String path) {
		// Only the exact one-character string "\" is changed; any other path is returned as given.
		if (useForwardAsDefault && path.equals("\\")) {
			path = "/";
		}
		return path;
	}

	/**
	 * In forward-slash mode nulls become empty strings and an absolute fileName is returned
	 * unchanged. A non-empty directory gets one "/" before the name, so ("dir", "a.txt") gives
	 * "dir/a.txt" and ("", "a.txt") gives "a.txt". Otherwise PathUtils.combine joins them, and the
	 * regex "\\\\" then replaces each single backslash with PathConstants.SEPARATOR.
	 */
	public static String combinePath(boolean useForwardAsDefault, String directory, String fileName) {
		if (useForwardAsDefault) {
			if (directory==null) {
				directory = "";
			}
			if (fileName==null) {
				fileName = "";
			}

			if (fileName.startsWith("/")) {
				return fileName;
			}

			if (directory.length()>0)
			{
				if (!directory.endsWith("/"))
				{
					directory = directory+"/";
				}
			}
			return (directory+fileName);
		}
		return PathUtils.combine(directory, fileName).replaceAll("\\\\", PathConstants.SEPARATOR);
	}

	/**
	 * True only when both arrays are non-null, non-empty and differ in content, which keeps the
	 * replace loops from running with an empty pattern.
	 */
	public static boolean canReplaceBytes(byte[] oldValue, byte[] newValue) {
		return oldValue != null && oldValue.length > 0 && newValue !=null && newValue.length > 0 && !ByteUtil.areEqual(oldValue, newValue);
	}

	/**
	 * Copies data to os, writing newValue in place of each full, non-overlapping match of oldValue
	 * found left to right and copying one byte at a time elsewhere. oldValue must be non-empty,
	 * since a zero-length match adds nothing to i.
	 */
	public static void writeReplaced(OutputStream os, byte[] data, byte[] oldValue, byte[] newValue) throws IOException {
		boolean found;
		int i=0;

		while( i<data.length ) {
			found = true;
			// A match that would run past the end counts as no match, so the tail is copied byte
			// by byte.
			if( i + oldValue.length <= data.length ) {
				for( int n=0; n<oldValue.length; n++ ) {
					found = data[i+n] == oldValue[n];
					if( !found )
						break;
				}
			} else {
				found = false;
			}

			if( found ) {
				os.write(newValue);
				i+= oldValue.length;
			} else {
				os.write(data,i++,1);
			}
		}
	}

	/**
	 * Runs the same scan as writeReplaced over the first length bytes and collects the output in a
	 * ByteStore. diff tracks the size change, so the result holds exactly length+diff bytes.
	 * Example: "aXbX" with old "X", new "YY" and length 4 gives "aYYbYY", diff 2, 6 bytes.
	 */
	public static byte[] replaceBytes(byte[] data, byte[] oldValue, byte[] newValue, int length) throws IOException {
		ByteStore bytelist = new ByteStore();
		boolean found;
		int i=0;
		int diff=0;

		while( i<length ) {
			found = true;
			if( i + oldValue.length <= length ) {
				for( int n=0; n<oldValue.length; n++ ) {
					found = data[i+n] == oldValue[n];
					if( !found )
						break;
				}
			} else {
				found = false;
			}

			if( found ) {
				for( int n=0; n<newValue.length; n++ ) {
					bytelist.appendByte(newValue[n]);
				}
				diff+=newValue.length - oldValue.length;
				i+= oldValue.length;
			} else {
				bytelist.appendByte(data[i++]);
			}
		}

		byte[] result = new byte[length+diff];
		System.arraycopy(bytelist.toByteArray(),0,result,0,result.length);
		return result;
	}

	/**
	 * Keeps packets ascending by the byte at index 1. The first packet and any packet whose byte
	 * is 2 are appended without comparison. Any other packet goes after the last element if that
	 * byte is smaller, else after the nearest earlier element with a smaller byte, or at the
	 * front. With bytes [1,3,3], a new 3 lands at index 1, ahead of the existing 3s.
	 */
	public static void insertSorted(ByteWriter packet, Vector packets) {
		if( packets.size() == 0 ) {
			packets.add(packet);
			return;
		}

		int type = packet.getByteAt(1);
		if( type == 2 ) {
			packets.add(packet);
			return;
		}

		if( ((ByteWriter)packets.lastElement()).getByteAt(1) < type ) {
			packets.add(packet);
			return;
		}

		for(int i=packets.size()-2;i>=0;i--) {
			if( ((ByteWriter)packets.get(i)).getByteAt(1) < type ) {
				packets.insertElementAt(packet, i+1);
				return;
			}
		}

		packets.insertElementAt(packet, 0);
	}

	/**
	 * Every packet starts with a zero int and the type byte, and every type except 1 gets a second
	 * zero int after the type.
	 */
	public static ByteWriter createPacket(byte messageType) {
		ByteWriter packet = new ByteWriter();
		packet.writeInt(0);

		packet.writeByte(messageType);
		if( messageType != 1 ) {
			packet.writeInt(0);
		}

		return packet;
	}

	public static ByteWriter createFileEntry(String searchDirectory, String fileName, int fileType,
			long fileSize, int serverVersion, int readFlag, boolean writable, boolean isWindows, String fileSeparator, String translation) {
		// Passes writable as writeFlag 1 or 0, so the writeFlag branch that yields 3 is reachable
		// only through createFileEntryWithType.
		return createFileEntryWithType(searchDirectory, fileName, fileType, fileSize, serverVersion, readFlag, writable?1:0, isWindows, fileSeparator, translation);
	}

	public static ByteWriter createFileEntryWithType(String searchDirectory, String fileName, int fileType,
            long fileSize, int serverVersion, int readFlag, int writeFlag, boolean isWindows, String fileSeparator, String translation) {
		// The name is prefixed with searchDirectory unless it already starts with the separator as
		// mapped by normalizeSeparator.
		if (!fileName.startsWith(normalizeSeparator(isWindows, fileSeparator))) {
			fileName = combinePath(isWindows, searchDirectory, fileName);
		}
		ByteWriter packet = createPacket((byte) 3);

		packet.writeString(fileName, translation);

		// Version 5 and later write an extra value before the flags
		int resultFlags = 0;
		// Example: type 4 at version 3 with size 0 and writeFlag 1 gives 2|8|16 = 26. Type 4 at
		// version 6 with size 10 writes 258|4 = 262 first, then flags 1 for writeFlag 1. Type 15
		// writes no extra int at any version, and unlisted types leave the flags at 0.
		switch( fileType ) {
			case 3:
			case 17:
				if(serverVersion >= 5) {
					packet.writeInt(129);
				}
				if(serverVersion <= 4) {
					resultFlags = 1;
					break;
				}
				resultFlags = 2;
				break;

			case 4:
			case 14:
			case 18:
				if(serverVersion >= 5) {
					int access = 258;
					if(fileSize > 0) {
						access |= 4;
					}
					packet.writeInt(access);
				}
				if(serverVersion <= 4) {
					resultFlags = 2;
					if(fileSize == 0) {
						resultFlags |= 8;
						if(writeFlag == 1) {
							resultFlags |= 16;
						} else if(writeFlag == 0) {
							resultFlags |= 32;
						}
					}
					break;
				}
				if(writeFlag == 1) {
					resultFlags = 1;
				} else if(writeFlag == 0) {
					resultFlags = 0;
				} else {
					resultFlags = 3;
				}
				break;

			case 5:
				if(serverVersion >= 5) {
					packet.writeInt(262);
				}
				if(serverVersion <= 4) {
					resultFlags = 14;
				} else {
					resultFlags = 11;
				}
				break;

			case 12:
				if(serverVersion >= 5) {
					packet.writeInt(258);
				}
				resultFlags = 2;
				break;

			case 15:
				resultFlags = 1;
				break;
		}
		// A set readFlag adds 64 at version 4 and 32 from version 5 on; below 4 it adds nothing.
		if (readFlag == 1 && serverVersion >= 4) {
			if(serverVersion == 4) {
				resultFlags |= 64;
			} else {
				resultFlags |= 32;
			}
		}
		packet.writeInt(resultFlags);

		// Every entry ends with a fresh FileMetadata at version 1 with flags 0, encoded for
		// serverVersion.
		FileMetadata attributes = new FileMetadata();

		attributes.setVersion(1);
		attributes.setFlags(0);

		attributes.writeTo(packet, serverVersion);
		return packet;
	}

	/**
	 * Type 5 packet: the handle block, the offset written as a long, then dataSize.
	 */
	public static ByteWriter createDataPacket(byte[] handle, long offset, int dataSize) {
		ByteWriter packet = createPacket((byte) 5);
		packet.writeBlock(handle);
		packet.writeLong(offset);
		packet.writeInt(dataSize);
		return packet;
	}

	/**
	 * Writes writeSize bytes of data starting at index dataSize. With fileEncoding 1 and a
	 * replaceable pair, that slice goes through replaceBytes first, so the payload may be longer
	 * or shorter than writeSize.
	 */
	public static ByteWriter createWritePacket(byte[] handle, long offset, byte[] data, int dataSize,int writeSize, int fileEncoding, byte[] oldValue, byte[] newValue) throws IOException {
		ByteWriter packet = createPacket((byte) 6);
		packet.writeBlock(handle);
		packet.writeLong(offset);
		byte[] finalValue = null;
		if (fileEncoding == 1 && canReplaceBytes(oldValue,newValue)) {
			byte[] slice = new byte[writeSize];
			System.arraycopy(data, dataSize, slice, 0, writeSize);
			finalValue = replaceBytes(slice, oldValue, newValue, writeSize);
			packet.writeSlice(finalValue, 0, finalValue.length);
		} else {
			packet.writeSlice(data, dataSize, writeSize);
			finalValue = new byte[writeSize];
			System.arraycopy(data, dataSize, finalValue, 0, writeSize);
		}
		return packet;
	}
}

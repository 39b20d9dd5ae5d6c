package RalnoMex;

public class FileMetadata implements Cloneable
{
	/**
	 * Times read as seconds are multiplied by this and times written are divided by it, so a
	 * change alters both directions.
	 */
	public static long MILLIS_PER_SECOND = 1000;	// Java representation of time is in milliseconds

	/// Flags specifying which optional fields are available
	
	int flags = 0;

	/// Format version; 2 marks a directory, 3 a symlink
	
	int version = 1;

	/// Flag indicating a directory or not
	
	boolean isDirectory = false;

	/// Flag indicating a Symlink or not
	
	boolean isSymlink = false;

	/// Time of file creation
	
	long createTime = 0;
	
	/// Time of file access
	
	long accessTime = 0;

	/// Name of owning user
	
	String userName = "";

	/// Name of owning group
	
	String groupName = "";

	/// Permission bit mask; same as Mode on Unix systems
	
	int mode = 0;

	/// Time of file modification
	
	long modifiedTime = 0;

	/// Owning user ID
	
	int uid = 0;
	
	/// Last change time
	
	long changeTime = 0;
	
	/// Owning group ID
	
	int gid = 0;
	
	/// Time of last write to file
	
	long lastWriteTime = 0;
	
	int extraFlags = 0;

	/// Name of the file to which this symbolic link points
	
	String linkTarget = "";

	/// The major portion of the device ID
	
	int devMajor = 0;

	/// The minor portion of the device ID
	
	int devMinor = 0;
	
	/// @remarks New in version 6
	
	int extraType = 0;

	/// The comment associated with the file.
	/// @remarks New in version 6
	
	String comment = "";

	/// Checksum value of the metadata content.
	/// @remarks New in version 6
	
	int checksum = 0;

	/// The source file path used to create the on-disk content. 
	
	String sourcePath = "";

	FileMetadata() {
	}

	/**
	 * Reads fields in a fixed order, each present only if its flag bit is set and the signature
	 * supports it. Changing the order or a condition breaks every stream written before.
	 */
	FileMetadata(ByteWriter strm, int signature) {
		flags = strm.readInt();

		if (signature >= 4) {
			version = strm.readByte();
			// From signature 4 on, the version byte decides directory or symlink. Older streams
			// derive both from the mode bits below.
			isDirectory = (version == 2);
			isSymlink = (version == 3);
		}

		// createTime is stored as read, without the seconds-to-milliseconds scaling used for the
		// other times.
		if ((flags & 0x1) == 1) {
			createTime = strm.readLong();
		}

		if (signature >= 6 && (flags & 0x400) == 1024) {
			accessTime = strm.readLong();
		}

		// older than version 4
		if (signature < 4) {
			// Before signature 4, owner and group are numeric IDs, kept here as their decimal
			// strings.
			if ((flags & 0x2) == 2) {
				userName = "" + strm.readInt();
				groupName = "" + strm.readInt();
			}
		} else {
			if ((flags & 0x80) == 128) {
				userName = strm.readString();
				groupName = strm.readString();
			}
		}

		if ((flags & 0x4) == 4) {
			mode = strm.readInt();

			// older than version 4
			if (signature < 4) {
				// 0xf000 masks the Unix file-type bits: 0x4000 is a directory and 0xA000 a
				// symlink.
				isDirectory = ((mode & 0xf000) == 16384);
				isSymlink = ((mode & 0xf000) == 40960);
			}
		}

		// older than version 4
		if (signature < 4) {
			if ((flags & 0x8) == 8) {
				// The int is promoted to long before the multiply, so a large seconds value cannot
				// overflow int.
				modifiedTime = strm.readInt() * MILLIS_PER_SECOND;
				lastWriteTime = strm.readInt() * MILLIS_PER_SECOND;
			}
		} else {
			if ((flags & 0x8) == 8) {
				modifiedTime = strm.readLong() * MILLIS_PER_SECOND;
				// Bit 0x100 adds an int after each of the three times: uid, gid and extraFlags in
				// that order.
				if ((flags & 0x100) == 256) {
					uid = strm.readInt();
				}
			}

			if ((flags & 0x10) == 16) {
				changeTime = strm.readLong() * MILLIS_PER_SECOND;
				if ((flags & 0x100) == 256) {
					gid = strm.readInt();
				}
			}

			if ((flags & 0x20) == 32) {
				lastWriteTime = strm.readLong() * MILLIS_PER_SECOND;
				if ((flags & 0x100) == 256) {
					extraFlags = strm.readInt();
				}
			}

			// This long and its optional int are read only to keep the stream position and are
			// then discarded.
			if ((flags & 0x8000) == 32768) {
				strm.readLong();
				if ((flags & 0x100) == 256) {
					strm.readInt();
				}
			}
		}

		if (signature >= 4 && (flags & 0x40) == 64) {
			linkTarget = strm.readString();
		}

		if (signature >= 5 && (flags & 0x200) == 512) {
			devMajor = strm.readInt();
			if (signature >= 6) {
				devMinor = strm.readInt();
			}
		}

		if (signature >= 6) {
			if ((flags & 0x800) == 2048) {
				extraType = strm.readByte();
			}

			if ((flags & 0x1000) == 4096) {
				comment = strm.readString();
			}

			if ((flags & 0x2000) == 8192) {
				checksum = strm.readInt();
			}

			if ((flags & 0x4000) == 16384) {
				sourcePath = strm.readString();
			}
		}

		// The top bit marks a count followed by that many string pairs, which are skipped.
		if ((flags & 0x80000000) == Integer.MIN_VALUE) {
			int extraDataCount = strm.readInt();
			for (int i = 0; i < extraDataCount; i++) {
				strm.readString();
				strm.readString();
			}
		}
	}

	/**
	 * Writes the same layout the constructor reads for the given signature.
	 */
	public void writeTo(ByteWriter wtr, int signature) {
		int flagsToWrite = 0;
		// Keeps only the bits whose fields this method writes for the signature, so a reader never
		// expects a missing field. At signature 6, 0x7bfd drops 0x2, 0x400, 0x8000 and the top
		// bit.
		if (signature >= 6)
			flagsToWrite = (flags & 0x7bfd);
		else if (signature >= 5)
			flagsToWrite = (flags & 0x03fd);
		else if (signature >= 4)
			flagsToWrite = (flags & 0x01fd);
		else
			flagsToWrite = (flags & 0x000f);

		wtr.writeInt(flagsToWrite);

		if (signature >= 4) {
			wtr.writeByte(version);
		}

		if ((flagsToWrite & 0x1) == 1) {
			wtr.writeLong(createTime);
		}

		// older than version 4
		if (signature < 4) {
			if ((flagsToWrite & 0x2) == 2) {
				// Empty names are replaced in the fields themselves with "0", so this call changes
				// the object.
				if (userName.length() == 0)
					userName = "0";

				if (groupName.length() == 0)
					groupName = "0";

				// A name that isn't a decimal integer is written as 0.
				try {
					wtr.writeInt(Integer.parseInt(userName));
				} catch (Exception e) {
					wtr.writeInt(0);
				}

				try {
					wtr.writeInt(Integer.parseInt(groupName));
				} catch (Exception e) {
					wtr.writeInt(0);
				}
			}
		} else {
			if ((flagsToWrite & 0x80) == 128) {
				wtr.writeString(userName);
				wtr.writeString(groupName);
			}
		}

		if ((flagsToWrite & 0x4) == 4) {
			wtr.writeInt(mode);
		}

		// older than version 4
		if (signature < 4) {
			if ((flagsToWrite & 0x8) == 8) {
				// Milliseconds are truncated to whole seconds and narrowed to int, e.g. 1500 ms
				// becomes 1.
				wtr.writeInt((int) (modifiedTime / MILLIS_PER_SECOND));
				wtr.writeInt((int) (lastWriteTime / MILLIS_PER_SECOND));
			}
		} else {
			if ((flagsToWrite & 0x8) == 8) {
				wtr.writeLong(modifiedTime / MILLIS_PER_SECOND);
				if ((flagsToWrite & 0x100) == 256) {
					wtr.writeInt(uid);
				}
			}

			if ((flagsToWrite & 0x10) == 16) {
				wtr.writeLong(changeTime / MILLIS_PER_SECOND);
				if ((flagsToWrite & 0x100) == 256) {
					wtr.writeInt(gid);
				}
			}

			if ((flagsToWrite & 0x20) == 32) {
				wtr.writeLong(lastWriteTime / MILLIS_PER_SECOND);
				if ((flagsToWrite & 0x100) == 256) {
					wtr.writeInt(extraFlags);
				}
			}
		}
		
		if (signature >= 4 && (flagsToWrite & 0x40) == 64) { 
			wtr.writeString(linkTarget); 
		} 

		if (signature >= 5 && (flagsToWrite & 0x200) == 512) {
			wtr.writeInt(devMajor);
			if (signature >= 6) {
				wtr.writeInt(devMinor);
			}
		}

		if (signature >= 6) {
			if ((flagsToWrite & 0x800) == 2048) {
				wtr.writeByte(extraType);
			}

			if ((flagsToWrite & 0x1000) == 4096) {
				wtr.writeString(comment);
			}

			if ((flagsToWrite & 0x2000) == 8192) {
				wtr.writeInt(checksum);
			}

			if ((flagsToWrite & 0x4000) == 16384) {
				wtr.writeString(sourcePath);
			}
		}
	}

	/**
	 * Builds an ls-style string, e.g. mode 0755 on a plain file gives "-rwxr-xr-x".
	 */
	public String formatPermissions()	{
		byte[] formatString = ByteUtil.toBytes("-rwxrwxrwx");

		if (isDirectory || getVersion() == 2)
		{
			formatString[0] = 'd';
		}

		// Checked after the directory test, so 'l' wins if both apply.
		if (isSymlink || getVersion() == 3)
		{
			formatString[0] = 'l';
		}

		// Walks the nine permission bits from 0x100 down to 0x1, matching string positions 1 to 9,
		// and blanks each bit that is unset.
		for (int curFlag = 0x100, curBit = 1; curFlag > 0; curFlag /= 2, curBit++) {
			if ((curFlag & mode) != curFlag) {
				formatString[curBit] = '-';
			}
		}

		return TextDecoder.decode(formatString);
	}
	

	/// Flags specifying which optional fields are available
	public void setFlags(int flags) {
		this.flags = flags;
	}

	/// Time of file modification
	public long getModifiedTime() {
		return modifiedTime;
	}

	/// Time of file modification
	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	/// Owning user ID
	public int getUid() {
		return uid;
	}

	/// Owning user ID
	public void setUid(int uid) {
		this.uid = uid;
	}

	/// Time of file access
	public long getAccessTime() {
		return accessTime;
	}

	/// Time of file access
	public void setAccessTime(long accessTime) {
		this.accessTime = accessTime;
	}

	/// The major portion of the device ID
	public int getDevMajor() {
		return devMajor;
	}

	/// The major portion of the device ID
	public void setDevMajor(int major) {
		devMajor = major;
	}

	/// The minor portion of the device ID
	public int getDevMinor() {
		return devMinor;
	}

	/// The minor portion of the device ID
	public void setDevMinor(int minor) {
		devMinor = minor;
	}

	/// Last change time
	public long getChangeTime() {
		return changeTime;
	}

	/// Last change time
	public void setChangeTime(long changeTime) {
		this.changeTime = changeTime;
	}

	/// Owning group ID
	public int getGid() {
		return gid;
	}

	/// Owning group ID
	public void setGid(int gid) {
		this.gid = gid;
	}

	/// Time of file creation
	public long getCreateTime() {
		return createTime;
	}

	/// Time of file creation
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/// Format version
	public int getVersion() {
		return version;
	}

	/// Format version
	public void setVersion(int version) {
		this.version = version;
	}
	
	/// Name of owning user
	public String getUserName() {
		return userName;
	}

	/// Name of owning user
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/// Name of owning group
	public String getGroupName() {
		return groupName;
	}

	/// Name of owning group
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/// Checksum value of the metadata content.
	/// @remarks New in version 6
	public int getChecksum() {
		return checksum;
	}

	/// Checksum value of the metadata content.
	/// @remarks New in version 6
	public void setChecksum(int checksum) {
		this.checksum = checksum;
	}

	/// The source file path used to create the on-disk content. 
	public String getSourcePath() {
		return sourcePath;
	}

	/// The source file path used to create the on-disk content. 
	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	/// The comment associated with the file.
	///@remarks New in version 6
	public String getComment() {
		return comment;
	}

	/// The comment associated with the file.
	///@remarks New in version 6
	public void setComment(String comment) {
		this.comment = comment;
	}

	/// Time of last write to file
	public long getLastWriteTime() {
		return lastWriteTime;
	}

	/// Time of last write to file
	public void setLastWriteTime(long lastWriteTime) {
		this.lastWriteTime = lastWriteTime;
	}

	public int getExtraFlags() {
		return extraFlags;
	}

	public void setExtraFlags(int extraFlags) {
		this.extraFlags = extraFlags;
	}

	/// Permission bit mask; same as Mode on Unix systems
	public int getMode() {
		return mode;
	}

	/// Permission bit mask; same as Mode on Unix systems
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getExtraType() {
		return extraType;
	}

	public void setExtraType(int type) {
		extraType = type;
	}
	
	/**
	 * A shallow copy is enough because every field is a primitive or an immutable String.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		FileMetadata obj = (FileMetadata) super.clone();
		
		return obj;
	}




}

/*
 * Maps path strings to local files under a root resolver. resolvePath strips file: URL prefixes,
 * canonicalizes the path when needed and joins the result onto the root. Every public method
 * passes its path through resolvePath before using java.io.File. listFiles returns entries sorted
 * by name, each with a type, its timestamps and, for files, a size.
 */
package RalnoMex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

public class FileService implements FileAccess
{
	PathResolver root;

	public FileService(PathResolver root)
	{
		this.root = root;
	}

	@Override
	public String getFullPath(String filePath)
	{
		return new File(resolvePath(filePath)).getAbsolutePath();
	}

	@Override
	public long lastModified(String filePath) throws ApiException
	{
		long r = 0;
		File file = new File(resolvePath(filePath));
		if (!StringUtils.fileExists(file))
			throw new ApiException("file:FileService", "The specified file does not exist.");
		r = file.lastModified();
		return r;
	}

	public String resolvePath(String filePath)
	{
		String r = filePath;

		boolean handle = true;
		if (File.separator.equals("\\"))
		{
			handle = false;
			if (filePath.startsWith("file:///"))
				r = filePath.substring(8);
			else if (filePath.startsWith("file://"))
				r = filePath.substring(7);
		}
		else
		{
			if (filePath.startsWith("file://"))
				r = filePath = filePath.substring(7);
			try
			{
				new File(filePath).getCanonicalPath();
				handle = false;
			}
			catch (Exception ex)
			{
			}
		}

		// Reached only on systems without a backslash separator, when getCanonicalPath threw;
		// resolver failures are ignored and the unresolved path is kept.
		if (handle)
		{
			try
			{
				CanonicalPathResolver resolver = new CanonicalPathResolver(filePath);
				r = resolver.resolve();
			}
			catch (Exception ex)
			{
				// Ignore
			}
		}
		r = PathUtils.join(root, r);
		return r;
	}

	@Override
	public InputStream openInputStream(String filePath, String mode, boolean binary) throws IOException
	{
		File file = new File(resolvePath(filePath));
		return new FileInputStream(file);
	}

	@Override
	public OutputStream openOutputStream(String filePath, String mode, boolean binary) throws IOException
	{
		filePath = resolvePath(filePath);
		boolean append = false;
		// Mode letters: '+' opens for append and 'f' first creates missing parent directories;
		// other letters and the binary flag have no effect here.
		if (mode.indexOf('+') >= 0)
			append = true;
		if (mode.indexOf('f') >= 0)
		{
			// Splits at the last separator; a path with no separator creates no directory.
			int n = filePath.lastIndexOf(File.separatorChar);
			if (n != -1)
			{
				String dir = filePath.substring(0, n);
				File directory = new File(dir);
				directory.mkdirs();
			}
		}
		File file = new File(filePath);
		return new FileOutputStream(file, append);
	}

	@Override
	public FileEntry[] listFiles(String filePath, String fileSpec, String entryType) throws IOException, ApiException
	{
		FileEntry[] r = null;
		File dir = new File(resolvePath(filePath));
		String[] items = null;
		// An entry type other than file, dir, all or empty leaves items null, so the method
		// returns null, as it also does when the directory cannot be listed.
		if (entryType.equals("file"))
			items = dir.list(new FileNameFilter(fileSpec));
		else if (entryType.equals("dir"))
			items = dir.list(new DirectoryNameFilter(fileSpec));
		else if (entryType.equals("all") || entryType.equals(""))
			items = dir.list();

		if (items == null)
			return null;
		// Sorting by name gives callers a stable order.
		Arrays.sort(items);

		r = new FileEntry[items.length];
		for (int i = 0; i < items.length; i++)
		{
			r[i] = new FileEntry();
			r[i].name = items[i];
			File fi = new File(resolvePath(filePath), items[i]);
			r[i].lastModified = fi.lastModified();
			r[i].path = fi.getCanonicalPath();
			// The date uses DateFormatter's "s" pattern; size is set only for regular files.
			DateFormatter formatter = new DateFormatter(new Date(fi.lastModified()));
			r[i].modifiedDate = formatter.format("s");

			if (fi.isFile())
			{
				r[i].type = "file";
				r[i].size = fi.length();
			}
			else if (fi.isDirectory())
			{
				r[i].type = "dir";
			}
			else
			{
				r[i].type = "unknown";
			}
		}

		return r;
	}

	@Override
	public boolean exists(String path, String entryType) throws IOException, ApiException
	{
		// entryType is not used, so any existing entry counts.
		return StringUtils.fileExists(new File(resolvePath(path)));
	}

	@Override
	public String getType(String path, String entryType) throws IOException, ApiException
	{
		String r;
		File file = new File(resolvePath(path));
		if (file.isFile())
			r = "file";
		else if (file.isDirectory())
			r = "dir";
		else
			r = "unknown";
		return r;
	}

	@Override
	public String getParent(String path) throws IOException, ApiException
	{
		String r = path;
		File file = new File(resolvePath(path));
		if (file.getParentFile() != null)
			r = file.getParentFile().getAbsolutePath();
		if (file.isFile())
			r = r;
		return r;
	}
}

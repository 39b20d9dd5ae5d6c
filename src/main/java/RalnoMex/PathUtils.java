package RalnoMex;

import java.io.File;

public class PathUtils
{
	/**
	 * The path under the root's folder; an absolute path, or any path when there is no root folder, stays
	 * as it is.
	 */
	public static String join(PathResolver root, String path)
	{
		if (root == null || StringUtils.isEmpty(root.getBaseDirectory()) || new File(path).isAbsolute())
			return path;
		return new File(root.getBaseDirectory(), path).getPath();
	}

	/**
	 * The path under the folder.
	 */
	public static String combine(String directory, String path)
	{
		return new File(directory, path).getPath();
	}
}

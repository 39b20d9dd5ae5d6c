package RalnoMex;

import java.nio.file.Paths;

/**
 * The canonical form of a path worked out from its text alone ("." and ".." taken out), for a path the
 * file system cannot resolve.
 */
public class CanonicalPathResolver
{
	private String path;

	public CanonicalPathResolver(String path)
	{
		this.path = path;
	}

	public String resolve()
	{
		return Paths.get(path).normalize().toString();
	}
}

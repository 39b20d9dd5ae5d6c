package RalnoMex;

/**
 * The folder that relative local paths are taken from (PathUtils.join).
 */
public class PathResolver
{
	private String baseDirectory;

	public PathResolver(String baseDirectory)
	{
		this.baseDirectory = baseDirectory;
	}

	public String getBaseDirectory()
	{
		return baseDirectory;
	}
}

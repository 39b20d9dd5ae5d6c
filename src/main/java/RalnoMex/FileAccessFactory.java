package RalnoMex;

public class FileAccessFactory
{
	/**
	 * The access to locations that are neither http(s) nor file: URIs: local paths.
	 */
	public static FileAccess create(PathResolver resolver)
	{
		return new FileService(resolver);
	}
}

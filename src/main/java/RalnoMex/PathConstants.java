package RalnoMex;

class PathConstants
{
	/**
	 * The separator of the paths an SFTP server gives.
	 */
	public static final String SEPARATOR = "/";
}

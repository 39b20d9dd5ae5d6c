package RalnoMex;

import java.io.File;

/**
 * Takes the folders whose names match a wildcard (as FileNameFilter).
 */
public class DirectoryNameFilter extends FileNameFilter
{
	public DirectoryNameFilter(String wildcard)
	{
		super(wildcard);
	}

	@Override
	public boolean accept(File dir, String name)
	{
		return new File(dir, name).isDirectory() && matches(name);
	}
}

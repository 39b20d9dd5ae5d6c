package RalnoMex;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Takes the files whose names match a wildcard: * is any text, ? any one character. An empty wildcard
 * takes every name.
 */
public class FileNameFilter implements FilenameFilter
{
	private Pattern pattern;

	public FileNameFilter(String wildcard)
	{
		if (StringUtils.isEmpty(wildcard))
			wildcard = "*";
		StringBuilder r = new StringBuilder();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < wildcard.length(); i++)
		{
			char c = wildcard.charAt(i);
			if (c == '*' || c == '?')
			{
				if (text.length() > 0)
					r.append(Pattern.quote(text.toString()));
				text.setLength(0);
				r.append(c == '*' ? ".*" : ".");
			}
			else
				text.append(c);
		}
		if (text.length() > 0)
			r.append(Pattern.quote(text.toString()));
		pattern = Pattern.compile(r.toString(), Pattern.DOTALL);
	}

	protected boolean matches(String name)
	{
		return pattern.matcher(name).matches();
	}

	@Override
	public boolean accept(File dir, String name)
	{
		return new File(dir, name).isFile() && matches(name);
	}
}

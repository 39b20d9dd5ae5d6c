package RalnoMex;

import java.util.Vector;

/**
 * A URL with its query parameters; toString gives the URL with the parameters encoded.
 */
public class RequestParams
{
	private String url;
	private Vector<String[]> params = new Vector<String[]>();

	public RequestParams(String url)
	{
		this.url = url;
	}

	public void put(String name, String value)
	{
		if (value != null)
		{
			params.addElement(new String[] { name, value });
		}
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(url);
		for (int i = 0; i < params.size(); i++)
		{
			sb.append(i == 0 && url.indexOf('?') < 0 ? '?' : '&');
			sb.append(StringUtils.encode(params.elementAt(i)[0])).append('=').append(StringUtils.encode(params.elementAt(i)[1]));
		}
		return sb.toString();
	}
}

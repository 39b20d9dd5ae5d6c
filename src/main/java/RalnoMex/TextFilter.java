package RalnoMex;

/**
 * A condition given as the server's own filter text.
 */
public class TextFilter extends Condition
{
	private String text;

	public TextFilter(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}
}

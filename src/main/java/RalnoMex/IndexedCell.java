package RalnoMex;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * The cell of an array result at one index (row): its values; its text writes numbers as the locale does.
 */
public class IndexedCell implements Result
{
	private Object[] values;
	private int index;
	private Locale locale;

	public IndexedCell(Object[] values, int index, Locale locale)
	{
		this.values = values;
		this.index = index;
		this.locale = locale;
	}

	public Object[] getValues()
	{
		return values;
	}

	public int getIndex()
	{
		return index;
	}

	/**
	 * The index, then the values with ", " between them: "1: 4.5, x".
	 */
	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder().append(index).append(":");
		for (int i = 0; i < values.length; i++)
		{
			text.append(i > 0 ? ", " : " ").append(values[i] instanceof Number ? NumberFormat.getInstance(locale).format(values[i]) : String.valueOf(values[i]));
		}
		return text.toString();
	}
}

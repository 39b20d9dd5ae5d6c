package RalnoMex;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter
{
	private Date date;

	public DateFormatter(Date date)
	{
		this.date = date;
	}

	/**
	 * "s" is the sortable form yyyy-MM-ddTHH:mm:ss in local time; any other format is a SimpleDateFormat
	 * pattern.
	 */
	public String format(String format)
	{
		String pattern = format.equals("s") ? "yyyy-MM-dd'T'HH:mm:ss" : format;
		return new SimpleDateFormat(pattern).format(date);
	}
}

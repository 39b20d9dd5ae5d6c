package RalnoMex;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter
{
	private Date date;

	public DateFormatter(Date date)
	{
		this.date = date;
	}

	/**
	 * The time now.
	 */
	public DateFormatter()
	{
		this(new Date());
	}

	/**
	 * The time written yyyy-MM-dd HH:mm:ss and a zone (Z for UTC, or +hh:mm).
	 */
	public DateFormatter(String text) throws ParseException
	{
		date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssXXX").parse(text, new ParsePosition(0));
		if (date == null)
			throw new ParseException("Not a time: " + text);
	}

	/**
	 * The time a number of milliseconds later.
	 */
	public DateFormatter plusMillis(long millis)
	{
		return new DateFormatter(new Date(date.getTime() + millis));
	}

	/**
	 * The year in local time.
	 */
	public int getYear()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * As format, in UTC.
	 */
	public String formatUtc(String format)
	{
		String pattern = format.equals("s") ? "yyyy-MM-dd'T'HH:mm:ss" : format;
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(date);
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

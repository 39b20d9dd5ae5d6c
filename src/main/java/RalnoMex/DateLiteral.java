package RalnoMex;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * A date or date and time written as text (2024-01-05, 2024-01-05 10:00, 2024-01-05T10:00:00Z).
 */
public class DateLiteral
{
	private ZonedDateTime value;

	private DateLiteral(ZonedDateTime value)
	{
		this.value = value;
	}

	/**
	 * @param dateOnly true when only a date is taken.
	 * @param utc true when a time without a zone is UTC, else the system's zone.
	 */
	public static DateLiteral parse(String text, boolean dateOnly, boolean utc) throws ApiException
	{
		ZoneId zone = utc ? ZoneOffset.UTC : ZoneId.systemDefault();
		String value = text.trim().replace(' ', 'T');
		try
		{
			if (dateOnly || value.length() <= 10)
			{
				return new DateLiteral(LocalDate.parse(value.substring(0, Math.min(10, value.length()))).atStartOfDay(zone));
			}
			try
			{
				return new DateLiteral(OffsetDateTime.parse(value).toZonedDateTime());
			}
			catch (DateTimeParseException ex)
			{
				return new DateLiteral(LocalDateTime.parse(value).atZone(zone));
			}
		}
		catch (DateTimeParseException ex)
		{
			throw ErrorFactory.sqlError("[{0}] is not a date.", text);
		}
	}

	/**
	 * The date in UTC, in the pattern of DateTimeFormatter.
	 */
	public String format(String pattern)
	{
		return DateTimeFormatter.ofPattern(pattern).format(value.withZoneSameInstant(ZoneOffset.UTC));
	}
}

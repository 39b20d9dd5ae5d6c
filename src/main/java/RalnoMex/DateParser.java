package RalnoMex;

import java.time.OffsetDateTime;
import java.util.Date;

/**
 * Reads the RFC 3339 times Google gives (2024-01-02T10:00:00.000Z).
 */
public class DateParser
{
	public static Date parse(String text)
	{
		return Date.from(OffsetDateTime.parse(text).toInstant());
	}
}

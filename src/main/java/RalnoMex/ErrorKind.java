package RalnoMex;

/**
 * What kind of failure a SqlErrorException stands for.
 */
public abstract class ErrorKind
{
	public static class Numbered extends ErrorKind
	{
		public int errorNumber = -1;
		public int errorState = -1;
		public ErrorContext context;
	}

	public static class Retryable extends ErrorKind
	{
	}

	public static class Timeout extends ErrorKind
	{
	}

	public static class Fatal extends ErrorKind
	{
	}

	public static class Cancelled extends ErrorKind
	{
	}
}

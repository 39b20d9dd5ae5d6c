package RalnoMex;

import java.util.Hashtable;

/**
 * An error's text, category and code, with named values such as exception.code,
 * exception.sqlstate and exception.required_columns.
 */
public class ErrorMessage
{
	private String text;
	private ErrorCategory category;
	private int code;
	private int linkedCode;
	private Hashtable<String, String> values = new Hashtable<String, String>();

	public String getText()
	{
		return text;
	}

	public ErrorCategory getCategory()
	{
		return category;
	}

	public int getCode()
	{
		return code;
	}

	/**
	 * The code of the error this one was made from, 0 when none.
	 */
	public int getLinkedCode()
	{
		return linkedCode;
	}

	public String getValue(String key)
	{
		return values.get(key);
	}

	public String describe(boolean withCategory)
	{
		if (withCategory && category != null)
		{
			return "[" + category + "] " + text;
		}
		return text;
	}

	public static Builder forThrowable(Throwable e)
	{
		Builder builder = new Builder().message(StringUtils.messageOf(e));
		if (e instanceof SqlErrorException)
		{
			builder.error.linkedCode = ((SqlErrorException) e).getErrorMessage().getCode();
		}
		return builder;
	}

	public static class Builder
	{
		private ErrorMessage error = new ErrorMessage();

		public Builder withMessage(MessageResolver resolver, String message, Object[] arguments)
		{
			return message(Messages.format(resolver.resolve(ErrorMessages.DEFAULT_BUNDLE, message), arguments));
		}

		public Builder message(String message)
		{
			error.text = message;
			return this;
		}

		public Builder withCategory(ErrorCategory category)
		{
			error.category = category;
			return this;
		}

		public Builder withCode(int code)
		{
			error.code = code;
			return this;
		}

		public Builder withProperty(String key, String value)
		{
			if (value != null)
			{
				error.values.put(key, value);
			}
			return this;
		}

		public ErrorMessage build()
		{
			return error;
		}
	}
}

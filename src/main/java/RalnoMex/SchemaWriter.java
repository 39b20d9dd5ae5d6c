package RalnoMex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.Base64;
import java.util.TreeSet;

/**
 * Op coreCreateSchema (procedure CreateSchema): the schema of a table as a script of its own: its columns
 * as rsb:info attrs (type, key, read-only, description and other: properties) and the ops the script
 * names for each method (getop, mergeop, postop, deleteop). It is written to FileName, or to the stream
 * FileStream, or given as FileData in base64; Result tells Success.
 */
public class SchemaWriter implements Handler
{
	private static final String[][] METHODS = { { "GET", "getop" }, { "MERGE", "mergeop" }, { "POST", "postop" }, { "DELETE", "deleteop" } };

	@Override
	public void execute(RequestContext context) throws ApiException
	{
		String table = context.getParameter("TableName");
		ColumnSet columns = ((ConnectionConfig) context.getAttribute("connection")).getColumns(table);
		StringBuilder script = new StringBuilder("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n");
		script.append("  <rsb:info title=").append(quote(table)).append(">\n");
		for (ColumnDefinition column : columns.getColumns())
		{
			script.append("    <attr name=").append(quote(column.getName())).append(" xs:type=").append(quote(typeName(column.getType())));
			append(script, "key", column.getProperty("IsKey"));
			append(script, "readonly", column.getProperty("IsReadOnly"));
			append(script, "desc", column.getProperty("Description"));
			for (String name : new TreeSet<String>(column.getPropertyNames()))
			{
				if (name.toLowerCase().startsWith("other:"))
				{
					append(script, name, column.getProperty(name));
				}
			}
			script.append(" />\n");
		}
		script.append("  </rsb:info>\n");
		for (String[] method : METHODS)
		{
			if (!StringUtils.isEmpty(context.getParameter(method[1])))
			{
				script.append("  <rsb:script method=\"").append(method[0]).append("\"><rsb:push op=").append(quote(context.getParameter(method[1])))
					.append(" /></rsb:script>\n");
			}
		}
		byte[] text = script.append("</rsb:script>\n").toString().getBytes(StandardCharsets.UTF_8);
		OutputStream stream = (OutputStream) context.getObject("stream:FileStream");
		try
		{
			if (!StringUtils.isEmpty(context.getParameter("FileName")))
			{
				try (OutputStream file = new FileOutputStream(context.getParameter("FileName")))
				{
					file.write(text);
				}
			}
			else if (stream != null)
			{
				stream.write(text);
			}
			else
			{
				context.setValue("FileData", Base64.getEncoder().encodeToString(text));
			}
		}
		catch (IOException ex)
		{
			throw ErrorFactory.wrapWithMessage(ex, "The schema of [{0}] could not be written.", table);
		}
		context.setValue("Result", "Success");
		context.addRow();
	}

	private static void append(StringBuilder script, String name, String value)
	{
		if (!StringUtils.isEmpty(value))
		{
			script.append(' ').append(name).append('=').append(quote(value));
		}
	}

	private static String quote(String value)
	{
		return "\"" + value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;") + "\"";
	}

	/**
	 * The xs:type of a java.sql.Types code (ColumnDefinition.toSqlType reads it back).
	 */
	private static String typeName(int type)
	{
		switch (type)
		{
			case Types.INTEGER:
				return "int";
			case Types.BIGINT:
				return "long";
			case Types.DOUBLE:
				return "double";
			case Types.DECIMAL:
				return "decimal";
			case Types.BOOLEAN:
				return "boolean";
			case Types.TIMESTAMP:
				return "datetime";
			case Types.DATE:
				return "date";
			default:
				return "string";
		}
	}
}

package RalnoMex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The driver's connection object: the connection properties given, looked up by name case aside,
 * with the defaults of the property table (ConnectionProperties5) for those not given.
 */
public class ConnectionConfig implements Session, PropertySource, Logger
{
	private static Hashtable<String, String> defaults;

	private Hashtable<String, String> properties = new Hashtable<String, String>();
	private Vector<String> names = new Vector<String>();
	private Vector<Dataset> tables;
	private Hashtable<String, ColumnSet> columns = new Hashtable<String, ColumnSet>();
	private RowStore rowStore = new RowStore(this);
	private Hashtable<String, String> options = new Hashtable<String, String>();
	private boolean closed;
	private CallbackWriter logger;

	public ConnectionConfig(Hashtable given)
	{
		Enumeration keys = given.keys();
		while (keys.hasMoreElements())
		{
			String name = (String) keys.nextElement();
			if (!properties.containsKey(name.toLowerCase()))
			{
				names.addElement(name);
			}
			properties.put(name.toLowerCase(), String.valueOf(given.get(name)));
		}
	}

	static synchronized Hashtable<String, String> getDefaults()
	{
		if (defaults == null)
		{
			defaults = new Hashtable<String, String>();
			String[] table = ConnectionProperties5.instance.getProperties();
			for (int i = 0; i < table.length; i += 19)
			{
				defaults.put(table[i].toLowerCase(), table[i + 3]);
			}
		}
		return defaults;
	}

	/**
	 * The value given for the property, else its default, else null.
	 */
	public String getProperty(String name)
	{
		String value = properties.get(name.toLowerCase());
		return value != null ? value : getDefaults().get(name.toLowerCase());
	}

	public boolean getBoolean(String name, boolean defaultValue)
	{
		String value = getProperty(name);
		return StringUtils.isEmpty(value) ? defaultValue : "true".equalsIgnoreCase(value);
	}

	/**
	 * The names of the properties given, as they were written.
	 */
	public Vector<String> getPropertyNames()
	{
		return names;
	}

	/**
	 * The names of all properties: those of the table and those given.
	 */
	public Vector<String> getAllPropertyNames()
	{
		Vector<String> all = new Vector<String>(getDefaults().keySet());
		for (String name : names)
		{
			if (!getDefaults().containsKey(name.toLowerCase()))
			{
				all.addElement(name);
			}
		}
		return all;
	}

	/**
	 * The value of the property: a Boolean for true or false, else its text (null when it has none).
	 */
	@Override
	public Object getProperty(ConnectionProperty property)
	{
		String value = getProperty(property.name());
		return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value) ? (Object) Boolean.valueOf(value) : value;
	}

	/**
	 * The provider of the cache database: CloudSqlDriver when CacheDriver names its driver class, else a
	 * JdbcDriverProvider of the class CacheDriver names.
	 */
	public DriverProvider getCacheProvider()
	{
		JdbcDriverProvider cloudSql = new CloudSqlDriver();
		String driver = getProperty("CacheDriver");
		return (cloudSql.getDriverClassName().equals(driver) ? cloudSql : new JdbcDriverProvider(driver)).createDriver();
	}

	public TypeMapper getTypeMapper()
	{
		return new SheetsTypeMapper(this);
	}

	public boolean getBoolean(ConnectionProperty property, boolean defaultValue)
	{
		return getBoolean(property.name(), defaultValue);
	}

	@Override
	public void log(String message, LogLevel level)
	{
		log(level.getVerbosity(), MessageKeys.STATEMENT, level + ": " + message);
	}

	/**
	 * Writes a line to the log (Logfile) when its level is at most Verbosity.
	 */
	public void log(int level, String module, String message)
	{
		final String file = getProperty("Logfile");
		if (StringUtils.isEmpty(file))
		{
			return;
		}
		synchronized (this)
		{
			if (logger == null)
			{
				logger = new CallbackWriter(new MessageSink()
				{
					@Override
					public void write(String line)
					{
						try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8))
						{
							writer.write(line + System.lineSeparator());
						}
						catch (IOException ex)
						{
							// a log that cannot be written does not stop the driver
						}
					}
				}, StringUtils.toInt(getProperty("Verbosity"), 1), "connection");
			}
		}
		logger.log(level, new LogEntry(module, message));
	}

	/**
	 * Keeps an option of the operation running (its constraint type, the disk I/O it does).
	 */
	public void setOption(String name, String value)
	{
		if (name != null && value != null)
		{
			options.put(name.toLowerCase(), value);
		}
	}

	/**
	 * Refuses an operation the connection is not allowed (ProviderPermissions: All, or a list such as diskio).
	 */
	public void checkPermission(String permission, String operation) throws ApiException
	{
		String allowed = StringUtils.orDefault(getProperty("ProviderPermissions"), "All");
		if (!allowed.equalsIgnoreCase("All") && !StringUtils.containsValue(StringUtils.split(allowed, ","), permission, true))
		{
			throw ErrorFactory.sqlError("The operation {0} needs the permission {1}, which ProviderPermissions does not give.", operation, permission);
		}
	}

	public boolean isOpen()
	{
		return !closed;
	}

	/**
	 * Closes the connection: its cached tables and columns and its store are let go.
	 */
	public void close()
	{
		closed = true;
		resetCache();
		rowStore = new RowStore(this);
	}

	public String getCatalog()
	{
		return "GoogleSheets";
	}

	public String getSchema()
	{
		return "GoogleSheets";
	}

	/**
	 * The tables (sheets and defined tables) with the name, all of them when the name is null.
	 * The list is read once (sys_tables) and kept until resetCache.
	 */
	public synchronized Dataset[] getTables(String catalog, String schema, String tableName) throws ApiException
	{
		if (tables == null)
		{
			RequestContext context = new RequestContext(this, new ResponseBuilder());
			ScriptRunner.run(context, "sys_tables", "GET");
			Vector<Dataset> list = new Vector<Dataset>();
			for (ResponseBuilder row : context.getRows())
			{
				list.addElement(new Dataset(row));
			}
			tables = list;
		}
		Vector<Dataset> result = new Vector<Dataset>();
		for (Dataset table : tables)
		{
			if (tableName == null || tableName.equalsIgnoreCase(table.getName()))
			{
				result.addElement(table);
			}
		}
		return result.toArray(new Dataset[result.size()]);
	}

	/**
	 * The columns of a table: those of its script for a view, else those sys_tablecolumns reads from
	 * the sheet. They are read once and kept until resetCache.
	 */
	public synchronized ColumnSet getColumns(String table) throws ApiException
	{
		ColumnSet set = columns.get(table.toLowerCase());
		if (set != null)
		{
			return set;
		}
		set = new ColumnSet();
		ScriptRunner.Element script = ScriptRunner.getScript(table);
		if (script != null && script.find("rsb:info") != null)
		{
			for (ScriptRunner.Element attr : script.find("rsb:info").children)
			{
				if (attr.tag.equalsIgnoreCase("attr"))
				{
					Hashtable<String, String> properties = new Hashtable<String, String>(attr.attributes);
					properties.remove("name");
					set.add(new ColumnDefinition(new ColumnDefinition(attr.get("name"),
						ColumnDefinition.toSqlType(attr.get("xs:type")), 0), properties));
				}
			}
		}
		else
		{
			ResponseBuilder input = new ResponseBuilder();
			input.set("TableName", table);
			RequestContext context = new RequestContext(this, input);
			ScriptRunner.run(context, "sys_tablecolumns", "GET");
			for (ResponseBuilder row : context.getRows())
			{
				Hashtable<String, String> properties = new Hashtable<String, String>();
				for (String name : row.getNames())
				{
					if (row.get(name) != null)
					{
						properties.put(name, row.get(name));
					}
				}
				set.add(new ColumnDefinition(new ColumnDefinition(row.get("ColumnName"),
					ColumnDefinition.toSqlType(row.get("DataType")), 0), properties));
			}
		}
		columns.put(table.toLowerCase(), set);
		return set;
	}

	public RowStore getRowStore()
	{
		return rowStore;
	}

	public synchronized void resetCache()
	{
		tables = null;
		columns.clear();
	}

	/**
	 * Forgets the columns of one table: they are read again when next asked for.
	 */
	public synchronized void resetColumns(String table)
	{
		columns.remove(table.toLowerCase());
	}

	/**
	 * Forgets one table: its columns, and it in the list of tables.
	 */
	public synchronized void resetCache(String table)
	{
		columns.remove(table.toLowerCase());
		for (int i = tables == null ? -1 : tables.size() - 1; i >= 0; i--)
		{
			if (table.equalsIgnoreCase(tables.elementAt(i).getName()))
			{
				tables.removeElementAt(i);
			}
		}
	}

	/**
	 * True when the error must stop the listing of tables rather than leave out the spreadsheet it came from.
	 */
	public static boolean isFatalError(ConnectionConfig connection, Exception e)
	{
		return ExceptionFactory.isFatalError(e);
	}

	@Override
	public TypeFactory getTypeFactory()
	{
		return TypeFactories.DEFAULT;
	}
}

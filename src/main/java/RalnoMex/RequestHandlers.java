package RalnoMex;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The steps that turn the records of a sheet's values into named rows, and the base of the step
 * that names the positions (ColumnIndexMap).
 */
public class RequestHandlers extends ResponseBase
{
	private static final String[] ERROR_VALUES = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A", "#ERROR!" };

	/**
	 * Cells holding an error value (#N/A, #REF!, ...) become null, or fail the request when
	 * ignoreErrorValues is false.
	 */
	public static ResponseBase createValueHandler(final boolean ignoreErrorValues, boolean unformatted, boolean hasOptions)
	{
		return new RequestHandlers()
		{
			@Override
			public void mapColumns(ResponseBuilder response) throws ApiException
			{
				for (int i = 2; i < response.getColumns().size(); i++)
				{
					String value = response.getColumns().elementAt(i);
					if (StringUtils.containsValue(ERROR_VALUES, value, true))
					{
						if (!ignoreErrorValues)
						{
							throw ErrorFactory.dataSourceError("The cell {0} of row {1} holds the error value {2}.",
								CellRange.toColumnLetter(i - 1), response.getColumns().elementAt(0), value);
						}
						response.getColumns().setElementAt(null, i);
					}
				}
			}
		};
	}

	/**
	 * Gives the columns named in the options the names they are mapped to.
	 */
	public static ResponseBase createOptionsHandler(final Hashtable<String, String> options)
	{
		return new RequestHandlers()
		{
			@Override
			public void processRow(ResponseBuilder response)
			{
				HashMap indexes = response.getColumnIndexes();
				for (String name : options.keySet())
				{
					Object index = indexes.remove(name);
					if (index != null)
					{
						indexes.put(options.get(name), index);
					}
				}
			}
		};
	}

	/**
	 * With Header set, the first record names the columns and gives no row; empty or repeated names
	 * keep the column's own name. With UseSimpleNames the names keep letters, digits and _ only.
	 */
	public static ResponseBase createHeaderHandler(Hashtable<String, String> options)
	{
		return new RequestHandlers()
		{
			private boolean header;
			private boolean simpleNames;
			private HashMap names;

			@Override
			public void configure(RequestContext context)
			{
				header = StringUtils.toBoolean(context.getProperty("Header"), true);
				simpleNames = StringUtils.toBoolean(context.getProperty("UseSimpleNames"), false);
			}

			@Override
			public void processRow(ResponseBuilder response)
			{
				if (!header)
				{
					return;
				}
				if (names == null)
				{
					names = new HashMap();
					java.util.HashSet<String> used = new java.util.HashSet<String>();
					used.add(((String) keyOf(response.getColumnIndexes(), 0)).toLowerCase());
					for (int i = 2; i < response.getColumns().size(); i++)
					{
						String name = response.getColumns().elementAt(i);
						if (!StringUtils.isEmpty(name))
						{
							names.put(Integer.valueOf(i), StringUtils.makeUnique(used, SheetsUtil.toTableName(name, simpleNames), true, "_"));
						}
					}
					response.setSkipped(true);
				}
				HashMap indexes = response.getColumnIndexes();
				Iterator positions = names.keySet().iterator();
				while (positions.hasNext())
				{
					Object position = positions.next();
					Object key = keyOf(indexes, ((Integer) position).intValue());
					if (key != null)
					{
						indexes.remove(key);
					}
					indexes.put(names.get(position), position);
				}
			}
		};
	}

	private static Object keyOf(HashMap indexes, int index)
	{
		Iterator keys = indexes.keySet().iterator();
		while (keys.hasNext())
		{
			Object key = keys.next();
			if (((Integer) indexes.get(key)).intValue() == index)
			{
				return key;
			}
		}
		return null;
	}

	public static RequestHandlers createTableHandler(ConnectionConfig connection, Hashtable<String, String> options, String table) throws ApiException
	{
		return options.size() > 0 ? new MappedIndexer(connection, options) : new ColumnIndexMap(connection, table);
	}

	/**
	 * Empty cells as NullValueMode says: ReadAsNull gives null for them, ReadAsEmpty gives an empty
	 * text for cells the sheet leaves out too, ReadAsEmptyOrNull keeps them as they come.
	 */
	public static ResponseBase createDefaultHandler()
	{
		return new RequestHandlers()
		{
			private String mode;

			@Override
			public void configure(RequestContext context)
			{
				mode = StringUtils.orDefault(context.getProperty("NullValueMode"), "ReadAsNull");
			}

			@Override
			public void processRow(ResponseBuilder response)
			{
				int width = response.getColumns().size();
				for (Object index : response.getColumnIndexes().values())
				{
					width = Math.max(width, ((Integer) index).intValue() + 1);
				}
				for (int i = 2; i < width; i++)
				{
					String value = i < response.getColumns().size() ? response.getColumns().elementAt(i) : null;
					if (StringUtils.equalsIgnoreCase(mode, "ReadAsEmpty") && value == null)
					{
						value = "";
					}
					else if (StringUtils.equalsIgnoreCase(mode, "ReadAsNull") && "".equals(value))
					{
						value = null;
					}
					if (i >= response.getColumns().size())
					{
						response.getColumns().setSize(i + 1);
					}
					response.getColumns().setElementAt(value, i);
				}
			}
		};
	}
}

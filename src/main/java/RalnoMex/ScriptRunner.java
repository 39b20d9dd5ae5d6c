package RalnoMex;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the scripts of SheetsSchemaCatalog: rsb:script (by method), rsb:set (an attr _input.x is x of the
 * item), rsb:call and rsb:push (an op, a named item, or without either the row of the call it is in).
 * A script names its operations (googlesheetsadoListTables, ...); the table below gives the class of each.
 * Scripts are read leniently: tags only, attribute values in quotes may hold any character.
 */
public class ScriptRunner
{
	private static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z][\\w:.-]*)((?:\\s+[^\\s=/>]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'))*)\\s*(/?)>");
	private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=/>]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

	private static Hashtable<String, Class> operations = new Hashtable<String, Class>();

	static
	{
		operations.put("googlesheetsadolisttables", SheetTableCatalog.class);
		operations.put("googlesheetsadolistcolumns", ExcelRequest.class);
		operations.put("googlesheetsadotestconnection", SheetsConnectionTest.class);
		operations.put("googlesheetsadoselect", DocsRequest.class);
		operations.put("googlesheetsadoinsert", QueryRequest.class);
		operations.put("googlesheetsadoupdate", QueryRequest.class);
		operations.put("googlesheetsadodelete", RowDeleteCommand.class);
		operations.put("googlesheetsadoexecuteoperation", GoogleSheetsOperation.class);
		operations.put("googlesheetsadooauth", GoogleSheetsOperation.class);
		operations.put("googlesheetsadolistsheets", SheetListTask.class);
		operations.put("corecreateschema", SchemaWriter.class);
		operations.put("corelistindexes", IndexList.class);
		operations.put("coreclearmetadatacache", MetadataCacheCleaner.class);
		operations.put("coreinstalllicense", LicenseInstaller.class);
	}

	/**
	 * An element of a script.
	 */
	public static class Element
	{
		public String tag;
		public Hashtable<String, String> attributes = new Hashtable<String, String>();
		public Vector<Element> children = new Vector<Element>();

		public String get(String name)
		{
			return attributes.get(name.toLowerCase());
		}

		public Element find(String childTag)
		{
			for (Element child : children)
			{
				if (child.tag.equalsIgnoreCase(childTag))
				{
					return child;
				}
			}
			return null;
		}
	}

	public static Element parse(String script)
	{
		Element root = new Element();
		Vector<Element> open = new Vector<Element>();
		open.addElement(root);
		Matcher matcher = TAG.matcher(script);
		while (matcher.find())
		{
			if (matcher.group(1).length() > 0)
			{
				for (int i = open.size() - 1; i > 0; i--)
				{
					if (open.elementAt(i).tag.equalsIgnoreCase(matcher.group(2)))
					{
						open.setSize(i);
						break;
					}
				}
				continue;
			}
			Element element = new Element();
			element.tag = matcher.group(2);
			Matcher attribute = ATTRIBUTE.matcher(matcher.group(3));
			while (attribute.find())
			{
				element.attributes.put(attribute.group(1).toLowerCase(), attribute.group(2) != null ? attribute.group(2) : attribute.group(3));
			}
			open.lastElement().children.addElement(element);
			if (matcher.group(4).length() == 0)
			{
				open.addElement(element);
			}
		}
		return root.children.isEmpty() ? root : root.children.firstElement();
	}

	/**
	 * The script of a table (.rsd) or procedure (.rsb), or null.
	 */
	public static Element getScript(String name) throws ApiException
	{
		SheetsSchemaCatalog catalog = SheetsSchemaCatalog.getDefault();
		String script = catalog.getResource(name + ".rsd");
		if (script == null)
		{
			script = catalog.getResource(name + ".rsb");
		}
		return script == null ? null : parse(script);
	}

	/**
	 * Runs the script for the method (GET, POST, MERGE, DELETE) on the context's item; its rows go to the context.
	 */
	public static void run(RequestContext context, String name, String method) throws ApiException
	{
		Element script = getScript(name);
		if (script == null)
		{
			throw ErrorFactory.sqlError("The table or procedure [{0}] does not exist.", name);
		}
		new SheetsConnectionProperties().populate(context, (ConnectionConfig) context.getAttribute("connection"), context.getInput());
		Element body = script;
		for (Element child : script.children)
		{
			if (child.tag.equalsIgnoreCase("rsb:script") && method.equalsIgnoreCase(child.get("method")))
			{
				body = child;
			}
		}
		run(context, body, new Hashtable<String, ResponseBuilder>());
	}

	private static void run(final RequestContext context, Element body, final Hashtable<String, ResponseBuilder> items) throws ApiException
	{
		for (final Element element : body.children)
		{
			if (element.tag.equalsIgnoreCase("rsb:set"))
			{
				String attr = element.get("attr");
				context.getInput().set(attr.toLowerCase().startsWith("_input.") ? attr.substring(7) : attr, element.get("value"));
			}
			else if (element.tag.equalsIgnoreCase("rsb:call"))
			{
				final String out = StringUtils.orDefault(element.get("out"), element.get("output"));
				context.execute(createOperation(element.get("op")), context.getInput(), new Sheet()
				{
					@Override
					public void onResponse(ResponseBuilder row) throws ApiException
					{
						items.put(out != null ? out : "", row);
						run(context, element, items);
					}
				});
			}
			else if (element.tag.equalsIgnoreCase("rsb:push"))
			{
				if (element.get("op") != null)
				{
					context.execute(createOperation(element.get("op")), context.getInput(), null);
				}
				else if (items.get(StringUtils.orDefault(element.get("item"), "")) != null)
				{
					context.push(items.get(StringUtils.orDefault(element.get("item"), "")));
				}
			}
		}
	}

	static Handler createOperation(String name) throws ApiException
	{
		Class type = operations.get(name.toLowerCase());
		if (type == null)
		{
			throw ErrorFactory.sqlError("The operation [{0}] is not supported.", name);
		}
		try
		{
			return (Handler) type.getDeclaredConstructor().newInstance();
		}
		catch (Exception ex)
		{
			throw ErrorFactory.wrap(ex);
		}
	}
}

package RalnoMex;

/**
 * Op coreClearMetadataCache (sys_clearmetadatacache): forgets what the connection keeps of the tables, so
 * that it is read again: CacheType All, Tables (the list, or the table Name), Views or TableColumns (the
 * columns of Name, or of all tables). Procedures and their parameters are the driver's own scripts: there
 * is nothing of them to forget.
 */
public class MetadataCacheCleaner implements Handler
{
	@Override
	public void execute(RequestContext context) throws ApiException
	{
		ConnectionConfig connection = (ConnectionConfig) context.getAttribute("connection");
		String type = StringUtils.orDefault(context.getParameter("CacheType"), "All");
		String name = context.getParameter("Name");
		if (StringUtils.equalsIgnoreCase(type, "All") || StringUtils.isEmpty(name)
			&& (StringUtils.equalsIgnoreCase(type, "Tables") || StringUtils.equalsIgnoreCase(type, "Views") || StringUtils.equalsIgnoreCase(type, "TableColumns")))
		{
			connection.resetCache();
		}
		else if (StringUtils.equalsIgnoreCase(type, "Tables") || StringUtils.equalsIgnoreCase(type, "Views"))
		{
			connection.resetCache(name);
		}
		else if (StringUtils.equalsIgnoreCase(type, "TableColumns"))
		{
			connection.resetColumns(name);
		}
		else if (!StringUtils.equalsIgnoreCase(type, "Procedures") && !StringUtils.equalsIgnoreCase(type, "ProcedureParameters"))
		{
			throw ErrorFactory.sqlError("[{0}] is not a CacheType: All, Tables, Views, TableColumns, Procedures or ProcedureParameters.", type);
		}
	}
}

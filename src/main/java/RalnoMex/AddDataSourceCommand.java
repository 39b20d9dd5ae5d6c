package RalnoMex;

/**
 * Procedure AddDataSource: adds a BigQuery data source to a spreadsheet (batchUpdate addDataSource), of a
 * table (TableProjectId, DatasetId, TableId) or of a query (BigQueryQuery), billed to ProjectId. The output
 * row holds Success, the DataSourceId and the Status of its first run.
 */
public class AddDataSourceCommand implements Handler
{
	@Override
	public void execute(RequestContext context) throws ApiException
	{
		String[] required = { "SpreadsheetId", "ProjectId" };
		for (String name : required)
		{
			if (StringUtils.isEmpty(context.getParameter(name)))
			{
				throw ErrorFactory.sqlRequiredColumnsError("[{0}] parameter is required to perform this operation.", name, name);
			}
		}
		String prefix = "/json/requests[0]/addDataSource/dataSource/spec/bigQuery/";
		JsonBody body = new JsonBody();
		body.put(prefix + "projectId", context.getParameter("ProjectId"), ValueType.STRING);
		if (!StringUtils.isEmpty(context.getParameter("BigQueryQuery")))
		{
			body.put(prefix + "querySpec/rawQuery", context.getParameter("BigQueryQuery"), ValueType.STRING);
		}
		else
		{
			body.put(prefix + "tableSpec/tableProjectId", context.getParameter("TableProjectId"), ValueType.STRING);
			body.put(prefix + "tableSpec/datasetId", context.getParameter("DatasetId"), ValueType.STRING);
			body.put(prefix + "tableSpec/tableId", context.getParameter("TableId"), ValueType.STRING);
		}
		ResponseBuilder item = context.createBuilder();
		StringUtils.copyParams(context.getInput(), item, false);
		item.set("url", "https://sheets.googleapis.com/v4/spreadsheets/" + StringUtils.encode(context.getParameter("SpreadsheetId")) + ":batchUpdate");
		item.set("requesttype", "POST");
		item.set("postdata", body.toString());
		item.set("repeatelementxpath", "/json/replies/addDataSource");
		ResponseBuilder reply = context.fetchAll(new HttpRequest(), item)[0];
		context.setValue("Success", "true");
		context.setValue("DataSourceId", reply.get("dataSource.dataSourceId"));
		context.setValue("Status", reply.get("dataExecutionStatus.state"));
		context.addRow();
	}
}

package RalnoMex;

/**
 * Writes rows of a sheet table. INSERT (googlesheetsadoInsert): an INSERT ... VALUES appends the item's
 * values of the statement's columns after the rows of the table's range; an INSERT ... SELECT writes the
 * rows of its SELECT in batches (BatchProcessor). UPDATE (googlesheetsadoUpdate) of one row (WHERE Id = n):
 * writes the values of its SET to the row's range of their columns. Each row written is given with its row key.
 */
public class QueryRequest extends SheetsDataSource implements Handler
{
	@Override
	public void execute(RequestContext context) throws ApiException
	{
		initialize(context);
		SqlStatement statement = query.getStatement();
		if (statement.getType() == StatementType.UPDATE)
		{
			BatchWriter writer = new BatchWriter(connection, dataset, getCellRange());
			for (SelectColumn column : statement.getColumns())
			{
				writer.setValue(schema.get(column.getName()), 0, valueCache.getValues().get(column.getName().toLowerCase()).getValue());
			}
			BatchTask task = new BatchTask(new ResultSlice(getCellRange(), 1, 1), context, connection, dataset, writer.getValues());
			task.execute();
			for (ResponseBuilder row : task.getResult().getRows())
			{
				context.push(row);
			}
			return;
		}
		if (statement.getSource() != null)
		{
			connection.getRowStore().remove(ResultWriter.TABLE);
			new BatchProcessor(context, connection, query, this).execute(dataset, getCellRange(), SheetsUtil.computeBounds(schema, getCellRange()));
			ResponseBuilder[] rows = connection.getRowStore().getRows(ResultWriter.TABLE);
			connection.getRowStore().remove(ResultWriter.TABLE);
			for (ResponseBuilder row : rows)
			{
				context.push(row);
			}
			return;
		}
		BatchWriter writer = new BatchWriter(connection, dataset, getCellRange());
		for (SelectColumn column : statement.getColumns())
		{
			writer.setValue(schema.get(column.getName()), 0, settings.get(column.getName()));
		}
		new AppendValuesCommand(dataset, getCellRange(), writer.getValues()).execute(context);
	}
}

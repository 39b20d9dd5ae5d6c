/*
 * Streams the rows of a SQL query into a dataset range in fixed-size batches and hands each full
 * batch to a thread pool, then waits for the results. execute opens a cursor, sizes the target
 * range, fills a BatchWriter per batch and submits it as a BatchTask. The executor reports back
 * through the ProcessListener callbacks here: onStepComplete passes each result to resultWriter,
 * and any error is kept in failure. execute polls until the writes catch up or failure is set,
 * then shuts the executor down and rethrows that failure.
 */
package RalnoMex;

public class BatchProcessor implements ProcessListener
{
    private final QueryState query;
    private final RequestContext context;
    private final ConnectionConfig connection;
    private final QueryRequest request;
    private final ResultWriter resultWriter;
    /**
     * Holds the first error reported by a batch task or by resultWriter; once set, it ends the
     * wait loop in execute and is thrown from its finally block.
     */
    private ApiException failure;

    public BatchProcessor(RequestContext context, ConnectionConfig connection, QueryState query, QueryRequest request) throws ApiException
    {
        this.query = query;
        this.context = context;
        this.connection = connection;
        this.request = request;
        this.resultWriter = new ResultWriter(connection);
    }

    /**
     * Loads every cursor row into the range. With 450 rows and BatchSize 200, batches are
     * submitted after rows 200 and 400. The size then shrinks to the 50 remaining rows, and the
     * third batch is submitted at row 450, so batchNo ends at 4.
     */
    public void execute(Dataset dataset, CellRange baseRange, CellRange tail) throws ApiException
    {
        RowCursor cursor = prepareCursor();
        int batchNo = 1;
        int rowInBatch = 0;
        int totalRows = cursor.getRowCount();
        int batchSize = resolveBatchSize(totalRows);
        // The worker count comes from the MaxThreads property, with 5 as the fallback given to
        // toInt.
        int maxThreads = StringUtils.toInt(this.connection.getProperty("MaxThreads"), 5);
        QueryPlan plan = new QueryPlan(cursor, this.query, this.request, this.connection);
        String[] columnNames = plan.columnNames;
        ColumnDefinition[] columns = plan.columns;
        BatchWriter writer = null;
        BatchExecutor executor = new BatchExecutor(this, maxThreads);
        int rowTotal = cursor.getRowCount();
        // The result range is built up to row index rowTotal - 1 and reset to offset 0 before it
        // seeds the batch ranges.
        CellRange range = ResultBuilder.build(this.context, this.connection, dataset, baseRange, tail, rowTotal - 1).getRange();
        range.setRowOffset(0);
        BatchRanges batches = new BatchRanges();
        batches.setBatchSize(batchSize);
        batches.add(range);
        // The sheet is resized, when requested, to the plan's column count and the full row count
        // before any batch is written.
        SheetsUtil.resizeIfRequested(new SliceRequest(this.context, range, dataset, this.connection), plan.columns.length, rowTotal, true);

        try
        {
            while(cursor.next())
            {
                // A writer is made lazily on the first row of each batch, taking the next range
                // from batches at the current batch size.
                if(writer == null)
                {
                    range = batches.next();
                    writer = new BatchWriter(this.connection, dataset, range);
                }

                for(int j = 0; j < columns.length; j++)
                {
                    // Each value is looked up by the plan's column name in lower case and stored
                    // at position rowInBatch of the current batch.
                    String value = cursor.getString(cursor.findColumn(columnNames[j].toLowerCase()));
                    writer.setValue(columns[j], rowInBatch, value);
                }

                ++rowInBatch;
                // A full batch is submitted with its range, number and row count; clearing writer
                // makes the next row start a fresh batch.
                if(rowInBatch == batchSize)
                {
                    ResultSlice slice = new ResultSlice(range, batchNo, rowInBatch);
                    executor.submit(new BatchTask(slice, this.context, this.connection, dataset, writer.getValues()));
                    rowInBatch = 0;
                    writer = null;
                    // This is the count of rows left after this batch. When fewer than a full
                    // batch remain, the size shrinks so the final partial batch still reaches
                    // rowInBatch == batchSize and is submitted.
                    int remaining = totalRows - batchNo * batchSize;
                    if(remaining < batchSize)
                    {
                        batchSize = remaining;
                        batches.setBatchSize(batchSize);
                    }

                    ++batchNo;
                }
            }

            // wait until the writer has handled every submitted batch
            int pending = batchNo - 1;
            do
            {
                try
                {
                    Thread.sleep(100L);
                }
                catch(Exception ex)
                {
                    Interrupts.handle(ex);
                }
            }
            while(pending > this.resultWriter.getPendingCount() && this.failure == null);
        }
        finally
        {
            // The executor is shut down on every path, and a stored failure is thrown instead of a
            // normal return.
            executor.shutdown();
            if(this.failure != null)
                throw this.failure;
        }
    }

    private RowCursor prepareCursor() throws ApiException
    {
        try
        {
            return this.connection.getRowStore().openCursor(this.query.getQuery().getStatement().getSql(), this.query.getQuery().getParameters());
        }
        catch(Exception ex)
        {
            throw RangeErrors.wrapException(ex);
        }
    }

    private int resolveBatchSize(int totalRows) throws ApiException
    {
        // BatchSize defaults to 200 and a negative value is rejected. A value of 0, or one above
        // the row count, means one batch of all rows; 120 rows with BatchSize 200 gives 120.
        int batchSize = StringUtils.toInt(this.connection.getProperty("BatchSize"), 200);
        if(batchSize < 0)
            throw RangeErrors.newSqlException("The value of the BatchSize connection property must be an integer greater than or equal to '0'.");
        if(totalRows < batchSize || batchSize == 0)
            batchSize = totalRows;

        return batchSize;
    }

    @Override
    public void onStart(ProcessEvent event)
    {
    }

    @Override
    public void onFinish(ProcessEvent event)
    {
    }

    @Override
    public void onCancel(ProcessEvent event)
    {
    }

    @Override
    public void onStepStart(ProcessEvent event, ProcessStep step)
    {
    }

    @Override
    public void onStepComplete(ProcessEvent event, ProcessStep step)
    {
        try
        {
            // Each finished task's result is written under its step index; a write error is stored
            // in failure rather than thrown out of the callback.
            this.resultWriter.write(step.getIndex(), ((BatchTask)step).getResult());
        }
        catch(ApiException apiException)
        {
            failure = apiException;
        }
    }

    @Override
    public void onStepError(ProcessEvent event, ProcessStep step, Exception ex)
    {
        // Only the first task error is kept, wrapped as an ApiException; later ones are dropped.
        if(failure == null)
            failure =  RangeErrors.wrapException(ex);
    }
    
    @Override
    public void onMessage(String message)
    {
    }
}

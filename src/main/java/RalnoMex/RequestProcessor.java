/*
 * Runs a RowSet request for a DataType with ExecutionOptions, returning a Response.
 */
package RalnoMex;

public interface RequestProcessor {
    Response execute(RowSet request, DataType dataType, ExecutionOptions options) throws Exception;
}

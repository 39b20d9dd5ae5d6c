package RalnoMex;

public interface RequestProcessor {
    Response execute(Request request, DataType dataType, ExecutionOptions options) throws Exception;
}

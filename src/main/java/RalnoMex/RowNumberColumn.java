package RalnoMex;

import java.util.List;

public final class RowNumberColumn extends FunctionColumn {

	/**
	 * Constructor.
	 * 
	 * @param functionDescriptor the function descriptor.
	 * @param arguments the argument list.
	 */
	public RowNumberColumn(FunctionCall functionDescriptor, List<ExpressionNode> arguments) {
		super(functionDescriptor,"_ROW_NUMBER_",arguments);
	}

	/**
	 * Evaluation to return the row number.
	 * 
	 * @param row the row to evaluate.
	 * @param c the executor context.
	 * @return the row number.
	 */
	@Override
	public Object evaluate(EvalContext c, RowSet row) throws Exception { 
		// Every row must be an IndexedRow; any other RowSet throws ClassCastException.
		return ((IndexedRow)row).getRowNumber(); 
	}

	/**
	 * The result depends on the row's position, not on the arguments.
	 */
	@Override
	public boolean isDeterministic() { return false; }

}

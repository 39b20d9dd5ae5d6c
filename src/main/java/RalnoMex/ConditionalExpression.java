/*
 * Yields the then-expression's value for rows whose condition holds and the SKIP marker for all
 * other rows. Its data type is the then-expression's type.
 */
package RalnoMex;

public final class ConditionalExpression extends BaseExpression {
	/**
	 * A unique marker that can only be recognized by reference comparison.
	 */
	public static final Object	SKIP	= new Object();
	private final ExpressionNode	condition;
	private final ExpressionNode	thenExpression;

	public ConditionalExpression(ExpressionNode condition, ExpressionNode thenExpression) {
		this.condition = condition;
		this.thenExpression = thenExpression;
	}

	public ExpressionNode getCondition() {
		return this.condition;
	}

	public ExpressionNode getThenExpression() {
		return this.thenExpression;
	}

	@Override
	public Object evaluate(EvalContext evaluationContext, RowSet row) throws Exception {
		Object conditionValue = this.condition.evaluate(evaluationContext, row);

		// A Boolean true skips conversion. Any other value goes through the context's converter,
		// with false passed as the default.
		if (conditionValue instanceof Boolean && (Boolean) conditionValue) {
			return this.thenExpression.evaluate(evaluationContext, row);
		}

		if (evaluationContext.getConverter().asBoolean(conditionValue, false)) {
			return this.thenExpression.evaluate(evaluationContext, row);
		}

		return SKIP;
	}

	@Override
	public DataType getDataType(EvalContext context) throws Exception {
		return this.thenExpression.getDataType(context);
	}

	@Override
	public boolean isDeterministic() throws Exception {
		// A missing condition or then-expression counts as non-deterministic.
		if (this.condition == null || this.thenExpression == null) {
			return false;
		}
		else if (this.condition.isDeterministic() && this.thenExpression.isDeterministic()) {
			return true;
		}

		return false;
	}
}

package RalnoMex;

public final class ConditionalExpression extends BaseExpression {
	public static final Object	SKIP	= new Object();
	private final Expression	condition;
	private final Expression	thenExpression;

	public ConditionalExpression(Expression condition, Expression thenExpression) {
		this.condition = condition;
		this.thenExpression = thenExpression;
	}

	public Expression getCondition() {
		return this.condition;
	}

	public Expression getThenExpression() {
		return this.thenExpression;
	}

	@Override
	public Object evaluate(EvaluationContext evaluationContext, RowSet row) throws Exception {
		Object conditionValue = this.condition.evaluate(evaluationContext, row);

		if (conditionValue instanceof Boolean && (Boolean) conditionValue) {
			return this.thenExpression.evaluate(evaluationContext, row);
		}

		if (evaluationContext.getConverter().toBoolean(conditionValue, false)) {
			return this.thenExpression.evaluate(evaluationContext, row);
		}

		return SKIP;
	}

	@Override
	public DataType resolveType(EvaluationContext context) throws Exception {
		return this.thenExpression.resolveType(context);
	}

	@Override
	public boolean isPure() throws Exception {
		if (this.condition == null || this.thenExpression == null) {
			return false;
		}
		else if (this.condition.isPure() && this.thenExpression.isPure()) {
			return true;
		}

		return false;
	}
}

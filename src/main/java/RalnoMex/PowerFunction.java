package RalnoMex;

import java.util.List;

public final class PowerFunction
extends FunctionColumn
{
	// Instance Variables
	private DataType cachedOperand;

	// Setup the POWER() function.
	public PowerFunction(FunctionCall parent, List<ExpressionNode> arguments)
	{
		super(parent, "POWER", arguments);
	}

	// Evaluate POWER()
	@Override
	public Object evaluate(EvalContext parent, RowSet context)
	throws Exception
	{
		Object value = super.evaluate(parent, context);
		if (value == null) return null;

		DataType desc = getDataType(parent);
		return parent.getConverter().convert(value, desc.type, desc.format, null);
	}

	// Get the column descriptor.
	@Override
	public DataType getDataType(EvalContext parent)
	throws Exception
	{
		if (this.cachedOperand == null)
		{
			if (this.argumentCount() > 0)
				this.cachedOperand = this.argument(0).getDataType(parent);

			if (this.cachedOperand == null)
				throw ErrorFactory.create(
					ErrorCategory.SQL,
					"Invalid {0} expression.",
					new Object[]{"POWER"}
				);
		}

		return this.cachedOperand;
	}
}

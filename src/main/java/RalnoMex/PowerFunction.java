/*
 * Evaluates POWER() through the inherited evaluation, then converts any non-null result to the
 * first argument's data type and format. That type is resolved once and cached; with no arguments
 * or no type, an SQL error is raised.
 */
package RalnoMex;

import java.util.List;

public final class PowerFunction
extends FunctionColumn
{
	// Instance Variables
	private DataType cachedType;

	// Setup the POWER() function.
	public PowerFunction(FunctionCall parent, List<ExpressionNode> arguments)
	{
		super(parent, "POWER", arguments);
	}

	// Evaluate POWER()
	@Override
	public Object evaluate(EvalContext context, RowSet row)
	throws Exception
	{
		Object value = super.evaluate(context, row);
		if (value == null) return null;

		DataType desc = getDataType(context);
		return context.getConverter().convert(value, desc.type, desc.format, null);
	}

	// Get the column descriptor.
	@Override
	public DataType getDataType(EvalContext context)
	throws Exception
	{
		if (this.cachedType == null)
		{
			if (this.argumentCount() > 0)
				this.cachedType = this.argument(0).getDataType(context);

			// Reached both with zero arguments and when the first argument reports no type.
			if (this.cachedType == null)
				throw ErrorFactory.create(
					ErrorCategory.SQL,
					"Invalid {0} expression.",
					new Object[]{"POWER"}
				);
		}

		return this.cachedType;
	}
}

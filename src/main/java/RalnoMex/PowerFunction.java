package RalnoMex;

import java.util.List;

public final class PowerFunction
extends FunctionColumn
{
	// Instance Variables
	private Descriptor cachedOperand;

	// Setup the POWER() function.
	public PowerFunction(FunctionCall parent, List<FunctionArgument> arguments)
	{
		super(parent, "POWER", arguments);
	}

	// Evaluate POWER()
	@Override
	public Object evaluate(EvalContext parent, Request context)
	throws Exception
	{
		Object value = super.evaluate(parent, context);
		if (value == null) return null;

		Descriptor desc = getDescriptor(parent);
		return parent.getConverter().convert(value, desc.type, desc.format, null);
	}

	// Get the column descriptor.
	@Override
	public Descriptor getDescriptor(EvalContext parent)
	throws Exception
	{
		if (this.cachedOperand == null)
		{
			if (this.argumentCount() > 0)
				this.cachedOperand = this.argument(0).getDescriptor(parent);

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

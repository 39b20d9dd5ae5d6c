package RalnoMex;

import java.util.Vector;

/**
 * Walks the parts of a condition or an expression: each visit gives the part to keep in its place, the
 * part itself or null to drop it. By default a function call or a list a part of which is dropped is
 * dropped, and so is a condition a part of which changes; a visitor that does not accept conditions
 * keeps them as they are. clause is the clause being walked.
 */
public class ExpressionVisitor
{
	protected ClauseType clause;

	protected Identifier visitIdentifier(Identifier part) throws Exception
	{
		if (part instanceof Condition)
		{
			return visitCondition((Condition) part);
		}
		return part instanceof SelectColumn ? visitExpression((SelectColumn) part) : part;
	}

	protected SelectColumn visitExpression(SelectColumn exp) throws Exception
	{
		Iterable<?> parts = exp instanceof FunctionCall ? ((FunctionCall) exp).getArguments()
			: exp instanceof ExpressionList ? ((ExpressionList<?>) exp).getItems() : new Vector<Identifier>();
		for (Object part : parts)
		{
			if (part != null && visitIdentifier((Identifier) part) == null)
			{
				return null;
			}
		}
		return exp;
	}

	protected Condition visitCondition(Condition cns) throws Exception
	{
		if (!acceptsConditions(cns))
		{
			return cns;
		}
		Identifier[] parts = cns instanceof NotFilter ? new Identifier[] { ((NotFilter) cns).getInner() }
			: cns instanceof LogicalCondition ? new Identifier[] { ((LogicalCondition) cns).getLeft(), ((LogicalCondition) cns).getRight() }
			: cns instanceof ComparisonCondition ? new Identifier[] { ((ComparisonCondition) cns).getLeft(), ((ComparisonCondition) cns).getRight() }
			: new Identifier[0];
		for (Identifier part : parts)
		{
			if (part != null && visitIdentifier(part) != part)
			{
				return null;
			}
		}
		return cns;
	}

	protected boolean acceptsConditions(ConditionGroup conditions) throws Exception
	{
		return false;
	}
}

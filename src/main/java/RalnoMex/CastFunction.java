/*
 * Works out the result type of a CAST call from its arguments: argument 1 names the target type,
 * and arguments 2 and 3 are optional sizes. The type name picks a java.sql.Types code and decides
 * whether each size is a length, a precision or a scale. The session then turns these into a
 * TypeDescriptor, which is cached on the first call. isDeterministic defers to the base class
 * except in one constant-argument case.
 */
package RalnoMex;

import java.sql.Types;
import java.util.List;

final public class CastFunction extends FunctionColumn
{
	/**
	 * Filled once by getDataType and reused, so the type arguments are evaluated only on the first
	 * call.
	 */
	private TypeDescriptor cachedType;

	public CastFunction(FunctionCall owner, List<ExpressionNode> arguments)
	{
		super(owner, "CAST", arguments);
	}

	@Override
	public TypeDescriptor getDataType(EvalContext context) throws Exception
	{
		if (cachedType == null)
		{
			String t;
			Object sizeValue = null;
			Object precisionValue = null;
			Object scaleValue = null;
			int n = argumentCount();
			Object firstSize = null;
			Object secondSize = null;
			// Four or more arguments supply two sizes and exactly three supply one; for example
			// CAST(x, 'decimal', 10, 2) gives firstSize 10 and secondSize 2.
			if (n >= 4)
			{
				firstSize = argument(2).evaluate(context, null);
				secondSize = argument(3).evaluate(context, null);
			}
			else if (n >= 3)
			{
				firstSize = argument(2).evaluate(context, null);
			}

			if (n >= 2)
			{
				t = (String) argument(1).evaluate(context, null);
				int sqlType;
				if (StringUtils.sameText(t, "varchar") || StringUtils.sameText(t, "string") || StringUtils.sameText(t, "nvarchar") || StringUtils.sameText(t, "nchar")
						|| StringUtils.sameText(t, "char") || StringUtils.sameText(t, "text") || StringUtils.sameText(t, "ntext"))
				{
					sqlType = Types.VARCHAR;
					// For text types the first size is a length, not a precision.
					sizeValue = firstSize;
				}
				else
				{
					if (StringUtils.sameText(t, "tinyint"))
					{
						sqlType = Types.TINYINT;
						precisionValue = firstSize;
					}
					else if (StringUtils.sameText(t, "short") || StringUtils.sameText(t, "smallint") || StringUtils.sameText(t, "int16"))
					{
						sqlType = Types.SMALLINT;
						precisionValue = firstSize;
					}
					else if (StringUtils.sameText("int", t) || StringUtils.sameText("integer", t) || StringUtils.sameText("int32", t))
					{
						sqlType = Types.INTEGER;
						precisionValue = firstSize;
					}
					else if (StringUtils.sameText(t, "long") || StringUtils.sameText(t, "bigint") || StringUtils.sameText(t, "int64"))
					{
						sqlType = Types.BIGINT;
						precisionValue = firstSize;
					}
					else if (StringUtils.sameText(t, "real"))
					{
						sqlType = Types.FLOAT;
						precisionValue = firstSize;
						scaleValue = secondSize;
					}
					else if (StringUtils.sameText(t, "double") || StringUtils.sameText(t, "float"))
					{
						sqlType = Types.DOUBLE;
						precisionValue = firstSize;
						scaleValue = secondSize;
					}
					else if (StringUtils.sameText(t, "decimal") || StringUtils.sameText(t, "numeric") || StringUtils.sameText(t, "number"))
					{
						sqlType = Types.DECIMAL;
						precisionValue = firstSize;
						scaleValue = secondSize;
						// A decimal with a precision but no scale gets scale 0, so 'decimal', 10
						// becomes precision 10 with scale 0.
						if ((precisionValue != null) && (scaleValue == null))
							scaleValue = 0;
					}
					else if (StringUtils.sameText(t, "bool") || StringUtils.sameText(t, "boolean") || StringUtils.sameText(t, "bit"))
					{
						sqlType = Types.BOOLEAN;
					}
					else if (StringUtils.matchesPrefix(StringUtils.normalize(t), "datetime", true) || StringUtils.sameText(t, "timestamp"))
					{
						// This branch must stay ahead of the date prefix test, since any
						// normalized name starting with datetime also starts with date and would
						// otherwise map to DATE.
						sqlType = Types.TIMESTAMP;
						scaleValue = firstSize;
					}
					else if (StringUtils.matchesPrefix(StringUtils.normalize(t), "date", true))
					{
						sqlType = Types.DATE;
						scaleValue = firstSize;
					}
					else if (StringUtils.sameText(t, "time"))
					{
						sqlType = Types.TIME;
						scaleValue = firstSize;
					}
					else if (StringUtils.sameText(t, "guid") || StringUtils.sameText(t, "uuid"))
					{
						// GUID type code
						sqlType = 66647;
						sizeValue = firstSize;
					}
					else
					{
						if (StringUtils.sameText(t, "binary"))
						{
							sqlType = Types.BINARY;
							sizeValue = firstSize;
						}
						else if (StringUtils.sameText(t, "varbinary"))
						{
							sqlType = Types.VARBINARY;
							sizeValue = firstSize;
						}
						else if (StringUtils.sameText(t, "longvarbinary"))
							throw ErrorFactory.create(ErrorCategory.SQL, "{0} is not supported as a target type for CAST.", new Object[] { t });
						else
							throw ErrorFactory.create(ErrorCategory.SQL, "Unknown datatype: {0}.", new Object[] { t });
					}
				}

				// ConnectionConfig sessions build the descriptor through their type mapper; other
				// sessions pass the sizes as strings to TypeResolver, whose result holds length,
				// precision and scale in that order.
				Session connection = context.getSession();
				if (connection instanceof ConnectionConfig)
				{
					TypeDescriptor desc = ((ConnectionConfig) connection).getTypeMapper().createDescriptor(sqlType, sizeValue, precisionValue, scaleValue);
					cachedType = new TypeDescriptor(sqlType, desc.length, desc.precision, desc.scale);
				}
				else
				{
					int[] types = TypeResolver.resolveTypes(connection, sqlType, sizeValue == null ? null : "" + sizeValue, precisionValue == null ? null : "" + precisionValue,
							scaleValue == null ? null : "" + scaleValue, false);
					cachedType = new TypeDescriptor(sqlType, types[0], types[1], types[2]);
				}
			}
			// cachedType is still null here only when fewer than two arguments were given, because
			// every other path either sets it or throws.
			if (cachedType == null)
				throw ErrorFactory.create(ErrorCategory.SQL, "Invalid CAST expression.");
		}
		return cachedType;
	}

	@Override
	public boolean isDeterministic() throws Exception
	{
		boolean r = true;
		// With two or more arguments and a constant first argument whose text matches inf or -inf,
		// the call is reported as non-deterministic; every other case takes the base class answer.
		if (argumentCount() >= 2)
		{
			if (argument(0) instanceof ConstantExpression)
			{
				String t = (String) ((ConstantExpression) argument(0)).evaluate(null, null);
				if (StringUtils.matchesText(t, "inf") || StringUtils.matchesText(t, "-inf"))
				{
					r = false;
				}
				else
					r = super.isDeterministic();
			}
			else
				r = super.isDeterministic();
		}
		else
			r = super.isDeterministic();
		return r;
	}
}

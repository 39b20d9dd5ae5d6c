package RalnoMex;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the columns of a table.
 */
public class RangeFactory
{
	private static final Pattern PATH_PART = Pattern.compile("\\{(\\w+)\\}");

	public static ColumnSet getColumns(RequestContext context, String table) throws ApiException
	{
		return ((ConnectionConfig) context.getAttribute("connection")).getColumns(table);
	}

	/**
	 * Gives the item the column's attribute (other:xpath) as the attribute's name with the column's
	 * (xpath:Name), after the prefix.
	 */
	public static void configure(String attribute, ResponseBuilder item, ColumnDefinition column, String prefix)
	{
		String value = column.getProperty(attribute);
		if (!StringUtils.isEmpty(value))
		{
			item.set(attribute.substring(attribute.indexOf(':') + 1) + ":" + column.getName(), prefix + value);
		}
	}

	/**
	 * The value of an option of the table (an input given in the WHERE), or null.
	 */
	public static String findValue(OptionSet options, String name)
	{
		return options == null ? null : options.get(name.toLowerCase());
	}

	public static ColumnDefinition findColumn(String name, ColumnSet catalog) throws ApiException
	{
		ColumnDefinition column = catalog.get(name);
		if (column == null)
		{
			throw ErrorFactory.sqlError("The column [{0}] does not exist", name);
		}
		return column;
	}

	/**
	 * Makes the operand the column: its definition, and its attribute (other:internalname) or its name as the value.
	 */
	public static void resolveColumnRef(ColumnReference reference, Operand operand, ColumnSet catalog, String attribute) throws ApiException
	{
		operand.column = findColumn(reference.getColumnName(), catalog);
		operand.value = StringUtils.orDefault(operand.column.getProperty(attribute), operand.column.getName());
	}

	public static void resolveLiteral(Literal literal, Operand operand)
	{
		operand.value = SqlExecutor.toText(literal.getValue());
	}

	/**
	 * Reads a comparison of a column with a value or a list of values into the two operands; false for
	 * any other comparison.
	 */
	public static boolean resolveComparison(ComparisonCondition filter, Operand left, Operand right, ColumnSet catalog,
		ComparisonOperator operator, String attribute) throws ApiException
	{
		if (!(filter.getLeft() instanceof ColumnReference) || filter.getLeft() instanceof RowIdReference
			|| catalog.get(((ColumnReference) filter.getLeft()).getColumnName()) == null)
		{
			return false;
		}
		resolveColumnRef((ColumnReference) filter.getLeft(), left, catalog, attribute);
		if (filter.getRight() instanceof Literal)
		{
			resolveLiteral((Literal) filter.getRight(), right);
			return right.value != null;
		}
		if (!(filter.getRight() instanceof ExpressionList))
		{
			return false;
		}
		List<String> values = new Vector<String>();
		for (Object value : ((ExpressionList) filter.getRight()).getItems())
		{
			if (!(value instanceof Literal))
			{
				return false;
			}
			values.add(SqlExecutor.toText(((Literal) value).getValue()));
		}
		right.setValues(values);
		return true;
	}

	/**
	 * True when the operator is one of the list (=,!=,<); any operator when there is no list.
	 */
	public static boolean supportsOperator(String operators, ComparisonOperator operator)
	{
		return StringUtils.isEmpty(operators) || StringUtils.containsValue(operators.split(","), ComparisonCondition.operatorText(operator), false);
	}

	/**
	 * The path of the template whose {name} parts the parameters hold the most of; the parameters used are
	 * taken from the list.
	 */
	public static String buildQuery(List<QueryParam> params, String[] templates, boolean encode) throws ApiException
	{
		String best = null;
		int most = -1;
		for (String template : templates)
		{
			int count = 0;
			Matcher part = PATH_PART.matcher(template);
			while (count >= 0 && part.find())
			{
				count = find(params, part.group(1)) == null ? -1 : count + 1;
			}
			if (count > most)
			{
				best = template;
				most = count;
			}
		}
		if (best == null)
		{
			throw ErrorFactory.sqlError("The request needs the input [{0}].", templates.length == 0 ? "" : templates[templates.length - 1]);
		}
		StringBuffer path = new StringBuffer();
		Matcher part = PATH_PART.matcher(best);
		while (part.find())
		{
			QueryParam param = find(params, part.group(1));
			params.remove(param);
			part.appendReplacement(path, Matcher.quoteReplacement(encode ? StringUtils.encode(param.value) : param.value));
		}
		part.appendTail(path);
		return path.toString();
	}

	/**
	 * The parameters as a query string (?a=1&b=2), empty when there are none.
	 */
	public static String buildQuery(List<QueryParam> params, boolean encode)
	{
		StringBuilder query = new StringBuilder();
		for (QueryParam param : params)
		{
			query.append(query.length() == 0 ? "?" : "&").append(param.name).append("=")
				.append(encode ? StringUtils.encode(param.value) : param.value);
		}
		return query.toString();
	}

	private static QueryParam find(List<QueryParam> params, String name)
	{
		for (QueryParam param : params)
		{
			if (param.name.equalsIgnoreCase(name) && param.value != null)
			{
				return param;
			}
		}
		return null;
	}
}

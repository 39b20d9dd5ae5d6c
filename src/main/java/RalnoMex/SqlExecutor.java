package RalnoMex;

import java.math.BigDecimal;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Runs SQL on a connection. A SELECT reads its table's rows through the table's script (sys_data
 * for a sheet), with the query's columns; the condition, the order, the offset and the limit are then
 * applied to the rows, whose values have the types of their columns, and the select list is evaluated.
 */
public class SqlExecutor
{
	public static GoogleSheetsResultSet execute(String sql, ConnectionConfig connection) throws ApiException
	{
		return execute(sql, connection, new Object[0], 0, null);
	}

	/**
	 * @param maxRows the most rows to give, 0 for MaxRows of the connection (-1: all).
	 */
	public static GoogleSheetsResultSet execute(String sql, ConnectionConfig connection, Object[] parameters, int maxRows,
		Statement statement) throws ApiException
	{
		connection.log(2, MessageKeys.STATEMENT, "Executing query: [" + sql + "]");
		SqlStatement query = SqlParser.parse(sql);
		if (parameters.length < query.getParameterCount())
		{
			throw ErrorFactory.sqlError("The statement has {0} parameters but {1} were given.",
				String.valueOf(query.getParameterCount()), String.valueOf(parameters.length));
		}
		if (maxRows <= 0)
		{
			maxRows = StringUtils.toInt(connection.getProperty("MaxRows"), -1);
		}
		try
		{
			if (query.getType() == StatementType.INSERT)
			{
				return insert(query, connection, parameters, statement);
			}
			if (query.getType() == StatementType.UPDATE)
			{
				return update(query, connection, parameters, statement);
			}
			if (query.getType() == StatementType.DELETE)
			{
				return changed(write(query, connection, new ResponseBuilder(), "DELETE", parameters), connection, statement);
			}
			if (query.getType() == StatementType.SP)
			{
				return exec(query, connection, parameters, statement);
			}
			if (query.getType() == StatementType.DROP)
			{
				DropTableCommand command = new DropTableCommand();
				command.initialize(sql, parameters, connection);
				command.validate();
				command.execute();
				return changed(new ResponseBuilder[0], connection, statement);
			}
			return select(query, connection, parameters, maxRows, statement);
		}
		catch (ApiException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw ErrorFactory.wrap(ex);
		}
	}

	private static GoogleSheetsResultSet select(SqlStatement query, ConnectionConfig connection, Object[] parameters, int maxRows,
		Statement statement) throws Exception
	{
		String table = query.getTable();
		String alias = StringUtils.orDefault(query.getTableAlias(), table);
		ColumnMetadata[] metadata = new ColumnMetadata[0];
		Vector<Object[]> raw = new Vector<Object[]>();
		if (table == null)
		{
			raw.addElement(new Object[0]);
		}
		else
		{
			ColumnSet columns = connection.getRowStore().contains(table) ? connection.getRowStore().getColumns(table) : connection.getColumns(table);
			ScriptRunner.Element script = ScriptRunner.getScript(table);
			if (script != null && script.find("rsb:info") != null)
			{
				query.setCondition(takeInputs(query.getCondition(), script.find("rsb:info"), columns, query.getOptions(), parameters));
			}
			metadata = new ColumnMetadata[columns.size()];
			for (int i = 0; i < metadata.length; i++)
			{
				metadata[i] = new ColumnMetadata(alias, columns.getColumns().elementAt(i));
			}
			for (ResponseBuilder row : read(query, connection, table))
			{
				Object[] values = new Object[metadata.length];
				for (int i = 0; i < values.length; i++)
				{
					values[i] = row.get(metadata[i].getColumnName());
				}
				raw.addElement(values);
			}
		}
		EvalContext context = new EvalContext(query, metadata, connection);
		ExpressionNode condition = query.getCondition() == null ? null : compile(query.getCondition(), parameters);
		if (condition != null)
		{
			condition.getDataType(context);
		}
		ConvertedRows typed = new ConvertedRows(new RowList(metadata, raw), context.getConverter());
		Vector<Object[]> kept = new Vector<Object[]>();
		while (typed.nextRow())
		{
			boolean matches = condition == null || Boolean.TRUE.equals(condition.evaluate(context, typed));
			context.clearVariables();
			if (matches)
			{
				Object[] values = new Object[metadata.length];
				for (int i = 0; i < values.length; i++)
				{
					values[i] = typed.getValue(i);
				}
				kept.addElement(values);
			}
		}
		RowList rows = new RowList(metadata, order(query, context, metadata, kept, parameters));
		Vector<ExpressionNode> select = new Vector<ExpressionNode>();
		Vector<String> names = new Vector<String>();
		for (SelectColumn column : query.getColumns())
		{
			if (column instanceof RowIdReference)
			{
				for (ColumnMetadata meta : metadata)
				{
					select.addElement(new ColumnExpression(new QualifiedName(meta.getTableName(), meta.getColumnName())));
					names.addElement(meta.getColumnName());
				}
			}
			else
			{
				select.addElement(compile(column, parameters));
				names.addElement(column.getName());
			}
		}
		int[] types = new int[select.size()];
		DataType[] sizes = new DataType[select.size()];
		for (int i = 0; i < types.length; i++)
		{
			sizes[i] = select.elementAt(i).getDataType(context);
			types[i] = sizes[i].getType();
		}
		int count = query.getCount() < 0 ? maxRows : maxRows < 0 ? query.getCount() : Math.min(query.getCount(), maxRows);
		Vector<Object[]> result = new Vector<Object[]>();
		for (int skipped = 0; rows.nextRow() && (count < 0 || result.size() < count); )
		{
			if (skipped++ < query.getOffset())
			{
				continue;
			}
			Object[] values = new Object[types.length];
			for (int i = 0; i < values.length; i++)
			{
				values[i] = select.elementAt(i).evaluate(context, rows);
			}
			context.clearVariables();
			result.addElement(values);
		}
		GoogleSheetsResultSet resultSet = new GoogleSheetsResultSet(names.toArray(new String[names.size()]), types, result, statement);
		resultSet.setSizes(sizes);
		return resultSet;
	}

	static GoogleSheetsResultSet select(SqlStatement query, ConnectionConfig connection, Object[] parameters) throws ApiException
	{
		try
		{
			return select(query, connection, parameters, -1, null);
		}
		catch (ApiException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw ErrorFactory.wrap(ex);
		}
	}

	/**
	 * The rows of the table's script (sys_data for a sheet), asked for the columns the query uses.
	 */
	private static ResponseBuilder[] read(SqlStatement query, ConnectionConfig connection, String table) throws ApiException
	{
		if (connection.getRowStore().contains(table))
		{
			return connection.getRowStore().getRows(table);
		}
		SqlStatement source = new SqlStatement(StatementType.SELECT, query.getSql());
		source.setTable(table);
		collectColumns(query.getColumns(), source.getColumns());
		collectColumns(query.getCondition(), source.getColumns());
		for (OrderByItem item : query.getOrderBy())
		{
			collectColumns(item.getExpression(), source.getColumns());
		}
		ResponseBuilder input = new ResponseBuilder();
		if (query.getCondition() == null && query.getOrderBy().isEmpty())
		{
			source.setLimit(query.getCount(), query.getOffset());
			input.set("Limit", query.getCount() < 0 ? null : StringUtils.intToString(query.getCount() + query.getOffset()));
		}
		source.setCondition(query.getCondition());
		source.setCriteria(query.getCriteria());
		source.getOrderBy().addAll(query.getOrderBy());
		source.getOptions().putAll(query.getOptions());
		for (String option : query.getOptions().keySet())
		{
			input.set(option, query.getOptions().get(option));
		}
		input.set("Table", table);
		RequestContext context = new RequestContext(connection, input);
		context.setAttribute("query", new QueryState(source));
		ScriptRunner.run(context, ScriptRunner.getScript(table) != null ? table : "sys_data", "GET");
		return context.getRows();
	}

	/**
	 * Adds the rows of an INSERT: to the connection's store for a table name#TEMP, else through the
	 * table's script (sys_data, POST), a row of VALUES at a time or the rows of its SELECT at once.
	 * The result holds the row key of each row written; its update count is their number.
	 */
	private static GoogleSheetsResultSet insert(SqlStatement query, ConnectionConfig connection, Object[] parameters, Statement statement)
		throws Exception
	{
		String table = query.getTable();
		RowStore store = connection.getRowStore();
		boolean temporary = table.toUpperCase().endsWith("#TEMP");
		if (query.getColumns().isEmpty() || !temporary)
		{
			ColumnSet columns = connection.getColumns(temporary ? table.substring(0, table.length() - 5) : table);
			for (ColumnDefinition column : query.getColumns().isEmpty() ? columns.getColumns() : new Vector<ColumnDefinition>())
			{
				if (!StringUtils.toBoolean(column.getProperty("IsReadOnly"), false))
				{
					query.getColumns().addElement(new ColumnReference(null, column.getName()));
				}
			}
			checkColumns(query, connection, columns);
		}
		Vector<ResponseBuilder> written = new Vector<ResponseBuilder>();
		if (query.getSource() != null)
		{
			if (temporary)
			{
				throw ErrorFactory.sqlError("INSERT ... SELECT into [{0}] is not supported.", table);
			}
			Collections.addAll(written, write(query, connection, new ResponseBuilder(), "POST", parameters));
			if (store.contains(query.getSource().getTable()))
			{
				store.remove(query.getSource().getTable());
			}
		}
		EvalContext context = new EvalContext(query, new ColumnMetadata[0], connection);
		for (Vector<SelectColumn> values : query.getValues())
		{
			if (values.size() != query.getColumns().size())
			{
				throw ErrorFactory.sqlError("The INSERT names {0} columns but gives {1} values.",
					StringUtils.intToString(query.getColumns().size()), StringUtils.intToString(values.size()));
			}
			ResponseBuilder row = new ResponseBuilder();
			for (int i = 0; i < values.size(); i++)
			{
				ExpressionNode value = compile(values.elementAt(i), parameters);
				value.getDataType(context);
				row.set(query.getColumns().elementAt(i).getName(), toText(value.evaluate(context, new RowList(new ColumnMetadata[0], new Vector<Object[]>()))));
			}
			if (temporary)
			{
				store.add(table, row);
				written.addElement(row);
			}
			else
			{
				Collections.addAll(written, write(query, connection, row, "POST", parameters));
			}
		}
		return changed(written.toArray(new ResponseBuilder[written.size()]), connection, statement);
	}

	/**
	 * Sets the rows of an UPDATE: the SET's values are worked out once, then written to each row the
	 * WHERE finds, one row (WHERE Id = n) at a time through the table's script (sys_data, MERGE).
	 */
	private static GoogleSheetsResultSet update(SqlStatement query, ConnectionConfig connection, Object[] parameters, Statement statement)
		throws Exception
	{
		checkColumns(query, connection, connection.getColumns(query.getTable()));
		String key = ColumnUtil.getRowKeyColumn(connection);
		EvalContext context = new EvalContext(query, new ColumnMetadata[0], connection);
		Vector<SelectColumn> values = new Vector<SelectColumn>();
		for (SelectColumn value : query.getValues().firstElement())
		{
			ExpressionNode node = compile(value, parameters);
			node.getDataType(context);
			Object result = node.evaluate(context, new RowList(new ColumnMetadata[0], new Vector<Object[]>()));
			values.addElement(new Literal(result == null ? "" : toText(result)));
		}
		SqlStatement select = new SqlStatement(StatementType.SELECT, query.getSql());
		select.setTable(query.getTable());
		select.getColumns().addElement(new ColumnReference(null, key));
		select.setCondition(query.getCondition());
		QueryModel model = new QueryModel(select, parameters);
		Vector<ResponseBuilder> written = new Vector<ResponseBuilder>();
		for (HashMap row : RowUtil.fetchRows(model, new RowRequester(model, query, connection, query.getTable())))
		{
			SqlStatement one = new SqlStatement(StatementType.UPDATE, query.getSql());
			one.setTable(query.getTable());
			one.getColumns().addAll(query.getColumns());
			one.getValues().addElement(values);
			one.setCondition(new ComparisonCondition(new ColumnReference(null, key), ComparisonOperator.EQUAL, new Literal(row.get(key))));
			Collections.addAll(written, write(one, connection, new ResponseBuilder(), "MERGE", parameters));
		}
		return changed(written.toArray(new ResponseBuilder[written.size()]), connection, statement);
	}

	/**
	 * Runs a stored procedure's script with the inputs given, checked against its rsb:info: each must be
	 * one of its inputs (unless it takes *), a required one must be given, a default fills one that is
	 * not given (one given as '' stays empty). The result has the procedure's outputs as columns, a row for each row the script gives.
	 */
	private static GoogleSheetsResultSet exec(SqlStatement query, ConnectionConfig connection, Object[] parameters, Statement statement)
		throws Exception
	{
		String name = query.getTable();
		ScriptRunner.Element script = ScriptRunner.getScript(name);
		ScriptRunner.Element info = script == null ? null : script.find("rsb:info");
		if (info == null || SheetsSchemaCatalog.getDefault().getResource(name + ".rsb") == null)
		{
			throw ErrorFactory.sqlError("The procedure [{0}] does not exist.", name);
		}
		ResponseBuilder input = new ResponseBuilder();
		EvalContext context = new EvalContext(query, new ColumnMetadata[0], connection);
		for (int i = 0; i < query.getColumns().size(); i++)
		{
			ExpressionNode value = compile(query.getValues().firstElement().elementAt(i), parameters);
			value.getDataType(context);
			input.set(query.getColumns().elementAt(i).getName(), toText(value.evaluate(context, new RowList(new ColumnMetadata[0], new Vector<Object[]>()))));
		}
		Vector<ColumnMetadata> outputs = new Vector<ColumnMetadata>();
		boolean any = false;
		for (ScriptRunner.Element element : info.children)
		{
			if (element.tag.equalsIgnoreCase("output"))
			{
				outputs.addElement(new ColumnMetadata(name, new ColumnDefinition(element.get("name"), ColumnDefinition.toSqlType(element.get("xs:type")), 0)));
			}
			else if (element.tag.equalsIgnoreCase("input") && element.get("name").equals("*"))
			{
				any = true;
			}
			else if (element.tag.equalsIgnoreCase("input"))
			{
				if (input.get(element.get("name")) == null && element.get("default") != null)
				{
					input.set(element.get("name"), element.get("default"));
				}
				if (StringUtils.isEmpty(input.get(element.get("name"))) && StringUtils.toBoolean(element.get("required"), false))
				{
					throw ErrorFactory.sqlRequiredColumnsError("The input [{0}] is required to run the procedure [{1}].", element.get("name"),
						element.get("name"), name);
				}
			}
		}
		for (SelectColumn given : query.getColumns())
		{
			boolean known = any;
			for (ScriptRunner.Element element : info.children)
			{
				known = known || element.tag.equalsIgnoreCase("input") && given.getName().equalsIgnoreCase(element.get("name"));
			}
			if (!known)
			{
				throw ErrorFactory.sqlError("[{0}] is not an input of the procedure [{1}].", given.getName(), name);
			}
		}
		RequestContext run = new RequestContext(connection, input);
		ScriptRunner.run(run, name, "EXECUTE");
		ColumnMetadata[] metadata = outputs.toArray(new ColumnMetadata[outputs.size()]);
		Vector<Object[]> raw = new Vector<Object[]>();
		for (ResponseBuilder row : run.getRows())
		{
			Object[] values = new Object[metadata.length];
			for (int i = 0; i < values.length; i++)
			{
				values[i] = row.get(metadata[i].getColumnName());
			}
			raw.addElement(values);
		}
		String[] names = new String[metadata.length];
		int[] types = new int[metadata.length];
		for (int i = 0; i < metadata.length; i++)
		{
			names[i] = metadata[i].getColumnName();
			types[i] = metadata[i].getType();
		}
		ConvertedRows typed = new ConvertedRows(new RowList(metadata, raw), new EvalContext(query, metadata, connection).getConverter());
		Vector<Object[]> rows = new Vector<Object[]>();
		while (typed.nextRow())
		{
			Object[] values = new Object[metadata.length];
			for (int i = 0; i < values.length; i++)
			{
				values[i] = typed.getValue(i);
			}
			rows.addElement(values);
		}
		return new GoogleSheetsResultSet(names, types, rows, statement);
	}

	/**
	 * Refuses to write a column that is read-only (the row key) or, with a header row, one that does not exist.
	 */
	private static void checkColumns(SqlStatement query, ConnectionConfig connection, ColumnSet columns) throws ApiException
	{
		for (SelectColumn column : query.getColumns())
		{
			ColumnDefinition definition = columns.get(column.getName());
			if (definition == null && connection.getBoolean("Header", true))
			{
				throw ErrorFactory.sqlError("The column [{0}] does not exist", column.getName());
			}
			if (definition != null && StringUtils.toBoolean(definition.getProperty("IsReadOnly"), false))
			{
				throw ErrorFactory.sqlError("The column [{0}] is read-only.", column.getName());
			}
		}
	}

	/**
	 * The result of a statement that changed rows: the row key of each row it gives; the update count is their number.
	 */
	private static GoogleSheetsResultSet changed(ResponseBuilder[] rows, ConnectionConfig connection, Statement statement)
	{
		String key = ColumnUtil.getRowKeyColumn(connection);
		Vector<Object[]> keys = new Vector<Object[]>();
		for (ResponseBuilder row : rows)
		{
			if (row.get(key) != null)
			{
				keys.addElement(new Object[] { Long.valueOf(row.get(key)) });
			}
		}
		GoogleSheetsResultSet result = new GoogleSheetsResultSet(new String[] { key }, new int[] { java.sql.Types.INTEGER }, keys, statement);
		result.setUpdateCount(rows.length);
		return result;
	}

	/**
	 * Writes the rows of an INSERT ... VALUES run once for each set of parameters as one bulk insert: they
	 * go to the store's table name#TEMP, which an INSERT ... SELECT then writes in batches (BatchSize on
	 * MaxThreads). The result holds the row keys.
	 */
	public static GoogleSheetsResultSet executeBatch(String sql, ConnectionConfig connection, Vector<Object[]> sets, Statement statement)
		throws ApiException
	{
		SqlStatement row = null;
		String table = null;
		try
		{
			for (Object[] parameters : sets)
			{
				row = SqlParser.parse(sql);
				table = row.getTable();
				row.setTable(table + "#TEMP");
				insert(row, connection, parameters, statement);
			}
		}
		catch (ApiException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw ErrorFactory.wrap(ex);
		}
		if (row == null)
		{
			return new GoogleSheetsResultSet(new String[0], new int[0], new Vector<Object[]>(), statement);
		}
		StringBuilder columns = new StringBuilder();
		for (SelectColumn column : row.getColumns())
		{
			columns.append(columns.length() > 0 ? ", " : "").append(quote(column.getName()));
		}
		return execute("INSERT INTO " + quote(table) + " (" + columns + ") SELECT " + columns + " FROM " + quote(table + "#TEMP"),
			connection, new Object[0], -1, statement);
	}

	static String quote(String name)
	{
		return "[" + name.replace("]", "]]") + "]";
	}

	/**
	 * Runs the table's script for a write (POST, MERGE, DELETE) of the statement with the item.
	 */
	private static ResponseBuilder[] write(SqlStatement query, ConnectionConfig connection, ResponseBuilder input, String method, Object[] parameters)
		throws ApiException
	{
		input.set("Table", query.getTable());
		RequestContext context = new RequestContext(connection, input);
		context.setAttribute("query", new QueryState(query, parameters));
		ScriptRunner.run(context, "sys_data", method);
		return context.getRows();
	}

	/**
	 * A value as the text a sheet is given.
	 */
	static String toText(Object value)
	{
		return value == null ? null : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
	}

	/**
	 * Takes the comparisons input = value of the condition's ANDs on the inputs of the table's script that
	 * are not its columns into the options; gives the condition left, or null.
	 */
	private static Condition takeInputs(Condition condition, ScriptRunner.Element info, ColumnSet columns, OptionSet options,
		Object[] parameters)
	{
		if (condition instanceof LogicalCondition && ((LogicalCondition) condition).getOperator() == LogicalCondition.Operator.AND)
		{
			Condition left = takeInputs((Condition) ((LogicalCondition) condition).getLeft(), info, columns, options, parameters);
			Condition right = takeInputs((Condition) ((LogicalCondition) condition).getRight(), info, columns, options, parameters);
			return left == null ? right : right == null ? left : new LogicalCondition(left, LogicalCondition.Operator.AND, right);
		}
		if (condition instanceof ComparisonCondition && ((ComparisonCondition) condition).getComparison() == ComparisonOperator.EQUAL
			&& ((ComparisonCondition) condition).getLeft() instanceof ColumnReference)
		{
			String name = ((ColumnReference) ((ComparisonCondition) condition).getLeft()).getColumnName();
			Identifier value = ((ComparisonCondition) condition).getRight();
			for (ScriptRunner.Element input : info.children)
			{
				if (input.tag.equalsIgnoreCase("input") && name.equalsIgnoreCase(input.get("name")) && columns.get(name) == null
					&& (value instanceof Literal || value instanceof Parameter))
				{
					options.put(name.toLowerCase(), toText(value instanceof Literal ? ((Literal) value).getValue()
						: parameters[((Parameter) value).getIndex() - 1]));
					return null;
				}
			}
		}
		return condition;
	}

	private static void collectColumns(Object part, Vector<SelectColumn> columns)
	{
		if (part instanceof List)
		{
			for (Object item : (List) part)
			{
				collectColumns(item, columns);
			}
		}
		else if (part instanceof ColumnReference && !((ColumnReference) part).getColumnName().equalsIgnoreCase("_ROW_NUMBER_"))
		{
			for (SelectColumn column : columns)
			{
				if (column.getColumnName().equalsIgnoreCase(((ColumnReference) part).getColumnName()))
				{
					return;
				}
			}
			columns.addElement(part instanceof RowIdReference ? (ColumnReference) part
				: new ColumnReference(((ColumnReference) part).getTable(), ((ColumnReference) part).getColumnName()));
		}
		else if (part instanceof FunctionCall)
		{
			collectColumns(((FunctionCall) part).getArguments(), columns);
		}
		else if (part instanceof ExpressionList)
		{
			collectColumns(((ExpressionList) part).getItems(), columns);
		}
		else if (part instanceof ComparisonCondition)
		{
			collectColumns(((ComparisonCondition) part).getLeft(), columns);
			collectColumns(((ComparisonCondition) part).getRight(), columns);
		}
		else if (part instanceof LogicalCondition)
		{
			collectColumns(((LogicalCondition) part).getLeft(), columns);
			collectColumns(((LogicalCondition) part).getRight(), columns);
		}
		else if (part instanceof NotFilter)
		{
			collectColumns(((NotFilter) part).getInner(), columns);
		}
	}

	private static Vector<Object[]> order(SqlStatement query, final EvalContext context, ColumnMetadata[] metadata, Vector<Object[]> rows,
		Object[] parameters)
		throws Exception
	{
		if (query.getOrderBy().isEmpty())
		{
			return rows;
		}
		final Vector<OrderByItem> items = query.getOrderBy();
		final Object[][] keys = new Object[rows.size()][];
		RowList list = new RowList(metadata, rows);
		ExpressionNode[] expressions = new ExpressionNode[items.size()];
		for (int i = 0; i < expressions.length; i++)
		{
			expressions[i] = compile(items.elementAt(i).getExpression(), parameters);
			expressions[i].getDataType(context);
		}
		for (int r = 0; list.nextRow(); r++)
		{
			keys[r] = new Object[expressions.length];
			for (int i = 0; i < expressions.length; i++)
			{
				keys[r][i] = expressions[i].evaluate(context, list);
			}
		}
		Integer[] positions = new Integer[rows.size()];
		for (int i = 0; i < positions.length; i++)
		{
			positions[i] = Integer.valueOf(i);
		}
		Arrays.sort(positions, new Comparator<Integer>()
		{
			@Override
			public int compare(Integer first, Integer second)
			{
				for (int i = 0; i < items.size(); i++)
				{
					int result = compareValues(context, keys[first.intValue()][i], keys[second.intValue()][i]);
					if (result != 0)
					{
						return items.elementAt(i).isDescending() ? -result : result;
					}
				}
				return 0;
			}
		});
		Vector<Object[]> sorted = new Vector<Object[]>();
		for (Integer position : positions)
		{
			sorted.addElement(rows.elementAt(position.intValue()));
		}
		return sorted;
	}

	/**
	 * Null first, then as the comparator orders the values.
	 */
	static int compareValues(EvalContext context, Object first, Object second)
	{
		if (first == null || second == null)
		{
			return first == null ? (second == null ? 0 : -1) : 1;
		}
		try
		{
			if (Boolean.TRUE.equals(context.getComparator().compare(first, second, ComparisonOperator.SMALLER)))
			{
				return -1;
			}
			return Boolean.TRUE.equals(context.getComparator().compare(first, second, ComparisonOperator.BIGGER)) ? 1 : 0;
		}
		catch (Exception ex)
		{
			return 0;
		}
	}

	/**
	 * The expression of a part of the statement, to evaluate on the rows.
	 */
	static ExpressionNode compile(Identifier part, Object[] parameters) throws ApiException
	{
		if (part instanceof RowIdReference)
		{
			throw ErrorFactory.sqlError("* can only be used in the select list or in COUNT(*).");
		}
		if (part instanceof ColumnReference && ((ColumnReference) part).getColumnName().equalsIgnoreCase("_ROW_NUMBER_"))
		{
			return new RowNumberColumn(new FunctionCall("_ROW_NUMBER_", new Vector<Identifier>()), new Vector<ExpressionNode>());
		}
		if (part instanceof ColumnReference)
		{
			ColumnReference column = (ColumnReference) part;
			return new ColumnExpression(new QualifiedName(column.getTable(), column.getColumnName()));
		}
		if (part instanceof Literal)
		{
			return new ConstantExpression(((Literal) part).getValue());
		}
		if (part instanceof Parameter)
		{
			return new ConstantExpression(parameters[((Parameter) part).getIndex() - 1]);
		}
		if (part instanceof NotFilter)
		{
			return new LogicalExpression(null, LogicalCondition.Operator.NOT, compile(((NotFilter) part).getInner(), parameters));
		}
		if (part instanceof LogicalCondition)
		{
			LogicalCondition logical = (LogicalCondition) part;
			return new LogicalExpression(logical.getLeft() == null ? null : compile(logical.getLeft(), parameters),
				logical.getOperator(), compile(logical.getRight(), parameters));
		}
		if (part instanceof ComparisonCondition)
		{
			ComparisonCondition comparison = (ComparisonCondition) part;
			ExpressionNode left = compile(comparison.getLeft(), parameters);
			if (comparison.getRight() instanceof ExpressionList)
			{
				List<ExpressionNode> values = new Vector<ExpressionNode>();
				for (Object value : ((ExpressionList) comparison.getRight()).getItems())
				{
					values.add(compile((Identifier) value, parameters));
				}
				return new ComparisonExpression(Collections.singletonList(left), comparison.getComparison(), Collections.singletonList(values));
			}
			return new ComparisonExpression(left, comparison.getComparison(), compile(comparison.getRight(), parameters));
		}
		if (part instanceof FunctionCall)
		{
			Vector<ExpressionNode> arguments = new Vector<ExpressionNode>();
			for (Identifier argument : ((FunctionCall) part).getArguments())
			{
				arguments.addElement(argument instanceof RowIdReference ? new ConstantExpression(null) : compile(argument, parameters));
			}
			return FunctionColumn.create((FunctionCall) part, arguments);
		}
		throw ErrorFactory.sqlError("The expression [{0}] is not supported.", ((SelectColumn) part).getName());
	}
}

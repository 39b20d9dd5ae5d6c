package RalnoMex;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Vector;

/**
 * Runs SQL on a connection. A SELECT reads its table's rows through the table's script (sys_data
 * for a sheet), with the query's columns; the condition, the order, the offset and the limit are then
 * applied to the rows, whose values have the types of their columns, and the select list is evaluated.
 */
public class SqlExecutor
{
	/**
	 * The most key values a JOIN's filter on the read of its table lists; past it the table is read whole,
	 * with a WARNING in the log.
	 */
	static final int MAX_JOIN_KEYS = 500;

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
		boolean grouped = isGrouped(query);
		RowList source = query.getJoins().isEmpty() ? rows(query, connection, parameters, !grouped) : join(query, connection, parameters);
		ColumnMetadata[] metadata = source.getMetadata();
		EvalContext context = new EvalContext(query, metadata, connection);
		Vector<Object[]> kept = query.getJoins().isEmpty() ? source.getRows() : filter(source, query.getCondition(), context, parameters);
		Vector<RowList> groups = grouped ? group(query, context, metadata, kept, parameters) : null;
		RowList rows = new RowList(metadata, grouped ? kept : order(query, context, kept, new RowList(metadata, kept), parameters));
		Vector<ExpressionNode> select = new Vector<ExpressionNode>();
		Vector<String> names = new Vector<String>();
		for (SelectColumn column : query.getColumns())
		{
			if (column instanceof RowIdReference)
			{
				for (ColumnMetadata meta : metadata)
				{
					if (((RowIdReference) column).getTable() != null && !((RowIdReference) column).getTable().equalsIgnoreCase(meta.getTableName()))
					{
						continue;
					}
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
		for (int skipped = 0, next = 0; (grouped ? next < groups.size() : rows.nextRow()) && (count < 0 || result.size() < count); next++)
		{
			if (skipped++ < query.getOffset())
			{
				continue;
			}
			Object[] values = new Object[types.length];
			for (int i = 0; i < values.length; i++)
			{
				values[i] = select.elementAt(i).evaluate(context, grouped ? groups.elementAt(next) : rows);
			}
			context.clearVariables();
			result.addElement(values);
		}
		GoogleSheetsResultSet resultSet = new GoogleSheetsResultSet(names.toArray(new String[names.size()]), types, result, statement);
		resultSet.setSizes(sizes);
		return resultSet;
	}

	/**
	 * The rows of a statement's table, of its derived table or the one empty row of a SELECT without FROM,
	 * each value as the type of its column, that its condition keeps. The table's rows are read through its
	 * script, which is given the columns the statement uses, its condition and order, and its limit when
	 * limited and nothing else decides which rows are kept; with AutoCache the rows read replace the table
	 * of the same name in the cache database.
	 */
	private static RowList rows(SqlStatement query, ConnectionConfig connection, Object[] parameters, boolean limited) throws Exception
	{
		String table = query.getTable();
		String alias = StringUtils.orDefault(query.getTableAlias(), table);
		ColumnMetadata[] metadata = new ColumnMetadata[0];
		Vector<Object[]> raw = new Vector<Object[]>();
		if (query.getSource() != null)
		{
			GoogleSheetsResultSet derived = select(query.getSource(), connection, parameters, -1, null);
			ResultSetMetaData columns = derived.getMetaData();
			metadata = new ColumnMetadata[columns.getColumnCount()];
			for (int i = 0; i < metadata.length; i++)
			{
				metadata[i] = new ColumnMetadata(alias, new ColumnDefinition(columns.getColumnLabel(i + 1), columns.getColumnType(i + 1), columns.getPrecision(i + 1)));
			}
			raw = derived.getRows();
		}
		else if (table == null)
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
			for (ResponseBuilder row : read(query, connection, table, limited))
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
		Vector<Object[]> typed = filter(new ConvertedRows(new RowList(metadata, raw), context.getConverter()), null, context, parameters);
		if (table != null && !connection.getRowStore().contains(table) && connection.getBoolean("AutoCache", false))
		{
			connection.getCacheProvider().store(connection.getProperty("CacheConnection"), table, metadata, typed);
		}
		return new RowList(metadata, filter(new RowList(metadata, typed), query.getCondition(), context, parameters));
	}

	/**
	 * The rows of the FROM's table joined with those of each JOIN's table in turn. The rows so far are
	 * buffered by their key (their columns that the ON's equalities compare with the JOIN's table) in a
	 * JoiningRowSet, whose filter on the keys (key IN (...), none past MAX_JOIN_KEYS keys) is sent to the read
	 * of the JOIN's table with the part of the WHERE that names only that table (CriteriaFilter; none for a
	 * LEFT JOIN); each row read is matched with the rows of its key and joined to those the ON holds for. A
	 * LEFT JOIN keeps a row that matches none, with NULLs.
	 */
	private static RowList join(SqlStatement query, ConnectionConfig connection, Object[] parameters) throws Exception
	{
		RowList rows = rows(side(query, pushed(query, query.getCondition(), connection)), connection, parameters, false);
		for (SqlStatement join : query.getJoins())
		{
			ColumnMetadata[] left = rows.getMetadata();
			String alias = StringUtils.orDefault(join.getTableAlias(), join.getTable());
			RowList read = join.getSource() == null ? null : rows(side(join, null), connection, parameters, false);
			ColumnMetadata[] right = read != null ? read.getMetadata() : new ColumnMetadata[columns(connection, join.getTable()).size()];
			for (int i = 0; read == null && i < right.length; i++)
			{
				right[i] = new ColumnMetadata(alias, columns(connection, join.getTable()).getColumns().elementAt(i));
			}
			JoinMap keys = new JoinMap(new Dialect());
			for (Identifier part = join.getCondition(); part != null; )
			{
				boolean and = part instanceof LogicalCondition && ((LogicalCondition) part).getOperator() == LogicalCondition.Operator.AND;
				Identifier equality = and ? ((LogicalCondition) part).getRight() : part;
				part = and ? ((LogicalCondition) part).getLeft() : null;
				if (equality instanceof ComparisonCondition && ((ComparisonCondition) equality).getComparison() == ComparisonOperator.EQUAL)
				{
					Identifier first = ((ComparisonCondition) equality).getLeft();
					Identifier second = ((ComparisonCondition) equality).getRight();
					Identifier mine = indexOf(left, first) >= 0 ? first : second;
					Identifier theirs = mine == first ? second : first;
					if (indexOf(left, mine) >= 0 && indexOf(right, theirs) >= 0)
					{
						RowGroup group = new RowGroup();
						group.addElement(new ColumnRef(new JoinColumn(new ColumnReference(alias, ((ColumnReference) theirs).getColumnName()),
							indexOf(right, theirs))));
						ColumnGroup groups = new ColumnGroup();
						groups.addElement(group);
						keys.put(new JoinColumn((SelectColumn) mine, indexOf(left, mine)), groups);
					}
				}
			}
			JoiningRowSet buffer = new JoiningRowSet(keys, definitions(left), definitions(right));
			buffer.setLimit(rows.getRowCount() + 1);
			IdentityHashMap<Row, Vector<Object[]>> matches = new IdentityHashMap<Row, Vector<Object[]>>();
			Vector<Row> offered = new Vector<Row>();
			for (Object[] values : rows.getRows())
			{
				offered.addElement(toRow(values, left));
				matches.put(offered.lastElement(), new Vector<Object[]>());
				buffer.offerRow(offered.lastElement());
			}
			if (read == null)
			{
				Condition where = join.isOuter() ? null : pushed(join, query.getCondition(), connection);
				String filter = buffer.buildJoinFilter(MAX_JOIN_KEYS, null, keys.getDialect(), connection);
				Condition keyed = filter == null ? null : SqlParser.parse("SELECT * FROM t WHERE " + filter).getCondition();
				read = rows(side(join, where == null ? keyed : keyed == null ? where
					: new LogicalCondition(where, LogicalCondition.Operator.AND, keyed)), connection, parameters, false);
			}
			ColumnMetadata[] both = new ColumnMetadata[left.length + right.length];
			System.arraycopy(left, 0, both, 0, left.length);
			System.arraycopy(right, 0, both, left.length, right.length);
			EvalContext context = new EvalContext(query, both, connection);
			ExpressionNode on = compile(join.getCondition(), parameters);
			on.getDataType(context);
			for (Object[] values : read.getRows())
			{
				buffer.commitRow(toRow(values, right));
				for (Row row = buffer.nextRow(); row != null; row = buffer.nextRow())
				{
					Object[] joined = new Object[both.length];
					for (int i = 0; i < left.length; i++)
					{
						joined[i] = row.getValue(i).getData();
					}
					System.arraycopy(values, 0, joined, left.length, right.length);
					Vector<Object[]> one = new Vector<Object[]>();
					one.addElement(joined);
					RowList pair = new RowList(both, one);
					pair.nextRow();
					if (Boolean.TRUE.equals(on.evaluate(context, pair)))
					{
						matches.get(row).addElement(joined);
					}
					context.clearVariables();
				}
			}
			Vector<Object[]> result = new Vector<Object[]>();
			for (int i = 0; i < offered.size(); i++)
			{
				result.addAll(matches.get(offered.elementAt(i)));
				if (join.isOuter() && matches.get(offered.elementAt(i)).isEmpty())
				{
					Object[] joined = new Object[both.length];
					System.arraycopy(rows.getRows().elementAt(i), 0, joined, 0, left.length);
					result.addElement(joined);
				}
			}
			rows = new RowList(both, result);
		}
		return rows;
	}

	/**
	 * A statement that reads all the columns of the table (or derived table) of the item with the condition.
	 */
	private static SqlStatement side(SqlStatement item, Condition condition)
	{
		SqlStatement side = new SqlStatement(StatementType.SELECT, item.getSql());
		side.setTable(item.getTable());
		side.setTableAlias(item.getTableAlias());
		side.setSource(item.getSource());
		side.getColumns().addElement(new RowIdReference(null));
		side.setCondition(condition);
		return side;
	}

	/**
	 * The part of the WHERE that names only columns of the item's table, with no other table's alias, to
	 * send to its read; null when there is none or the item is a derived table.
	 */
	private static Condition pushed(SqlStatement item, Condition where, ConnectionConfig connection) throws Exception
	{
		if (where == null || item.getTable() == null)
		{
			return null;
		}
		final String alias = StringUtils.orDefault(item.getTableAlias(), item.getTable());
		Hashtable<String, TableCriteria> criteria = new Hashtable<String, TableCriteria>();
		criteria.put(StringUtils.normalizeKey(alias), columns(connection, item.getTable()));
		CriteriaFilter filter = new CriteriaFilter(criteria, new TableName(alias))
		{
			@Override
			protected SelectColumn visitExpression(SelectColumn exp) throws Exception
			{
				boolean other = exp instanceof ColumnReference && ((ColumnReference) exp).getTable() != null
					&& !alias.equalsIgnoreCase(((ColumnReference) exp).getTable());
				return other ? null : super.visitExpression(exp);
			}

			@Override
			protected boolean acceptsConditions(ConditionGroup conditions)
			{
				return true;
			}
		};
		filter.clause = ClauseType.CRITERIA;
		return filter.visitCondition(where);
	}

	private static ColumnSet columns(ConnectionConfig connection, String table) throws ApiException
	{
		return connection.getRowStore().contains(table) ? connection.getRowStore().getColumns(table) : connection.getColumns(table);
	}

	/**
	 * The place of the column (named with the table's alias or not) in rows of the metadata, -1 when it is not there.
	 */
	private static int indexOf(ColumnMetadata[] metadata, Identifier column)
	{
		for (int i = 0; column instanceof ColumnReference && i < metadata.length; i++)
		{
			String table = ((ColumnReference) column).getTable();
			if (metadata[i].getColumnName().equalsIgnoreCase(((ColumnReference) column).getColumnName())
				&& (table == null || table.equalsIgnoreCase(metadata[i].getTableName())))
			{
				return i;
			}
		}
		return -1;
	}

	private static ColumnDefinition[] definitions(ColumnMetadata[] metadata)
	{
		ColumnDefinition[] definitions = new ColumnDefinition[metadata.length];
		for (int i = 0; i < metadata.length; i++)
		{
			definitions[i] = metadata[i].getDefinition();
		}
		return definitions;
	}

	private static Row toRow(Object[] values, ColumnMetadata[] metadata)
	{
		ValueRow row = new ValueRow(values.length);
		for (int i = 0; i < values.length; i++)
		{
			row.addValue(new Value(values[i], metadata[i].getType(), metadata[i].getLength()));
		}
		return row;
	}

	/**
	 * The rows the condition keeps (all when it is null).
	 */
	private static Vector<Object[]> filter(RowSet rows, Condition where, EvalContext context, Object[] parameters) throws Exception
	{
		ExpressionNode condition = where == null ? null : compile(where, parameters);
		if (condition != null)
		{
			condition.getDataType(context);
		}
		Vector<Object[]> kept = new Vector<Object[]>();
		while (rows.nextRow())
		{
			boolean matches = condition == null || Boolean.TRUE.equals(condition.evaluate(context, rows));
			context.clearVariables();
			if (matches)
			{
				Object[] values = new Object[rows.getColumnCount()];
				for (int i = 0; i < values.length; i++)
				{
					values[i] = rows.getValue(i);
				}
				kept.addElement(values);
			}
		}
		return kept;
	}

	/**
	 * True when the query sums up rows: it has a GROUP BY or a HAVING, or its select list calls an aggregate,
	 * at its top or inside another call (SelectionResolver).
	 */
	private static boolean isGrouped(SqlStatement query) throws Exception
	{
		SelectionResolver resolver = new SelectionResolver(query);
		boolean grouped = !query.getGroupBy().isEmpty() || query.getHaving() != null;
		for (SelectColumn column : query.getColumns())
		{
			if (column instanceof FunctionCall)
			{
				SqlFunction function = FunctionRegistry.lookup((FunctionCall) column, query);
				grouped = grouped || function != null && function.isAggregate() || resolver.hasNestedMatches(query, (FunctionCall) column);
			}
		}
		return grouped;
	}

	/**
	 * The groups of the rows with the same values of the GROUP BY (one group of all the rows when it has
	 * none), in the order they are first met, each positioned on its first row, that the HAVING keeps, in the
	 * ORDER BY's order.
	 */
	private static Vector<RowList> group(SqlStatement query, EvalContext context, ColumnMetadata[] metadata, Vector<Object[]> rows,
		Object[] parameters) throws Exception
	{
		Vector<ExpressionNode> keys = new Vector<ExpressionNode>();
		for (SelectColumn key : query.getGroupBy())
		{
			keys.addElement(compile(key, parameters));
			keys.lastElement().getDataType(context);
		}
		Hashtable<Vector<Object>, Vector<Object[]>> found = new Hashtable<Vector<Object>, Vector<Object[]>>();
		Vector<Vector<Object>> met = new Vector<Vector<Object>>();
		RowList list = new RowList(metadata, rows);
		if (keys.isEmpty())
		{
			found.put(new Vector<Object>(), rows);
			met.addElement(new Vector<Object>());
		}
		while (!keys.isEmpty() && list.nextRow())
		{
			Vector<Object> values = new Vector<Object>();
			for (ExpressionNode key : keys)
			{
				values.addElement(key.evaluate(context, list));
			}
			context.clearVariables();
			if (!found.containsKey(values))
			{
				found.put(values, new Vector<Object[]>());
				met.addElement(values);
			}
			found.get(values).addElement(rows.elementAt(list.getRowNumber() - 1));
		}
		ExpressionNode having = query.getHaving() == null ? null : compile(query.getHaving(), parameters);
		if (having != null)
		{
			having.getDataType(context);
		}
		Vector<RowList> groups = new Vector<RowList>();
		for (Vector<Object> values : met)
		{
			RowList group = new RowList(metadata, found.get(values));
			group.nextRow();
			if (having == null || Boolean.TRUE.equals(having.evaluate(context, group)))
			{
				groups.addElement(group);
			}
			context.clearVariables();
		}
		return order(query, context, groups, null, parameters);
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
	private static ResponseBuilder[] read(SqlStatement query, ConnectionConfig connection, String table, boolean limited) throws ApiException
	{
		if (connection.getRowStore().contains(table))
		{
			return connection.getRowStore().getRows(table);
		}
		SqlStatement source = new SqlStatement(StatementType.SELECT, query.getSql());
		source.setTable(table);
		collectColumns(query.getColumns(), source.getColumns());
		collectColumns(query.getCondition(), source.getColumns());
		collectColumns(query.getGroupBy(), source.getColumns());
		collectColumns(query.getHaving(), source.getColumns());
		for (OrderByItem item : query.getOrderBy())
		{
			collectColumns(item.getExpression(), source.getColumns());
		}
		ResponseBuilder input = new ResponseBuilder();
		if (query.getCondition() == null && query.getOrderBy().isEmpty() && limited)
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
			try
			{
				Collections.addAll(written, write(query, connection, new ResponseBuilder(), "POST", parameters));
			}
			finally
			{
				if (store.contains(query.getSource().getTable()))
				{
					store.remove(query.getSource().getTable());
				}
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
			discardTemporary(connection, table);
			throw ex;
		}
		catch (Exception ex)
		{
			discardTemporary(connection, table);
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

	private static void discardTemporary(ConnectionConfig connection, String table)
	{
		if (table != null && connection.getRowStore().contains(table + "#TEMP"))
		{
			connection.getRowStore().remove(table + "#TEMP");
		}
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
				if (column.getColumnName().equalsIgnoreCase(((ColumnReference) part).getColumnName()) || column instanceof RowIdReference)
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

	/**
	 * The units in the ORDER BY's order: rows, read in turn from rows, or groups (rows null), each positioned on
	 * its first row.
	 */
	private static <T> Vector<T> order(SqlStatement query, final EvalContext context, Vector<T> units, RowSet rows, Object[] parameters)
		throws Exception
	{
		if (query.getOrderBy().isEmpty())
		{
			return units;
		}
		final Vector<OrderByItem> items = query.getOrderBy();
		final Object[][] keys = new Object[units.size()][];
		ExpressionNode[] expressions = new ExpressionNode[items.size()];
		for (int i = 0; i < expressions.length; i++)
		{
			expressions[i] = compile(items.elementAt(i).getExpression(), parameters);
			expressions[i].getDataType(context);
		}
		for (int r = 0; r < keys.length; r++)
		{
			RowSet unit = rows == null ? (RowSet) units.elementAt(r) : rows;
			if (rows != null)
			{
				rows.nextRow();
			}
			keys[r] = new Object[expressions.length];
			for (int i = 0; i < expressions.length; i++)
			{
				keys[r][i] = expressions[i].evaluate(context, unit);
			}
		}
		Integer[] positions = new Integer[units.size()];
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
		Vector<T> sorted = new Vector<T>();
		for (Integer position : positions)
		{
			sorted.addElement(units.elementAt(position.intValue()));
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
				arguments.addElement(argument instanceof RowIdReference ? new ConstantExpression("*") : compile(argument, parameters));
			}
			return FunctionColumn.create((FunctionCall) part, arguments);
		}
		throw ErrorFactory.sqlError("The expression [{0}] is not supported.", ((SelectColumn) part).getName());
	}
}

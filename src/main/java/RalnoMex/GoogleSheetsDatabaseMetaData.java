package RalnoMex;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * What the driver tells a JDBC host about itself and the tables, columns and procedures it serves.
 */
public class GoogleSheetsDatabaseMetaData implements DatabaseMetaData
{
	private GoogleSheetsConnection connection;

	public GoogleSheetsDatabaseMetaData(GoogleSheetsConnection connection)
	{
		this.connection = connection;
	}

	@Override
	public boolean allProceduresAreCallable() throws SQLException
	{
		return false;
	}

	@Override
	public boolean allTablesAreSelectable() throws SQLException
	{
		return true;
	}

	@Override
	public String getURL() throws SQLException
	{
		return connection.getURL();
	}

	@Override
	public String getUserName() throws SQLException
	{
		return connection.getConfig().getProperty("User");
	}

	@Override
	public boolean isReadOnly() throws SQLException
	{
		return connection.getConfig().getBoolean("Readonly", false);
	}

	@Override
	public boolean nullsAreSortedHigh() throws SQLException
	{
		return false;
	}

	@Override
	public boolean nullsAreSortedLow() throws SQLException
	{
		return true;
	}

	@Override
	public boolean nullsAreSortedAtStart() throws SQLException
	{
		return false;
	}

	@Override
	public boolean nullsAreSortedAtEnd() throws SQLException
	{
		return false;
	}

	@Override
	public String getDatabaseProductName() throws SQLException
	{
		return "GoogleSheets";
	}

	@Override
	public String getDatabaseProductVersion() throws SQLException
	{
		return "v4";
	}

	@Override
	public String getDriverName() throws SQLException
	{
		return "GoogleSheets Data Provider";
	}

	@Override
	public String getDriverVersion() throws SQLException
	{
		return GoogleSheetsDriver.MAJOR_VERSION + "." + GoogleSheetsDriver.MINOR_VERSION;
	}

	@Override
	public int getDriverMajorVersion()
	{
		return GoogleSheetsDriver.MAJOR_VERSION;
	}

	@Override
	public int getDriverMinorVersion()
	{
		return GoogleSheetsDriver.MINOR_VERSION;
	}

	@Override
	public boolean usesLocalFiles() throws SQLException
	{
		return false;
	}

	@Override
	public boolean usesLocalFilePerTable() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsMixedCaseIdentifiers() throws SQLException
	{
		return false;
	}

	@Override
	public boolean storesUpperCaseIdentifiers() throws SQLException
	{
		return false;
	}

	@Override
	public boolean storesLowerCaseIdentifiers() throws SQLException
	{
		return false;
	}

	@Override
	public boolean storesMixedCaseIdentifiers() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
	{
		return true;
	}

	@Override
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
	{
		return false;
	}

	@Override
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
	{
		return false;
	}

	@Override
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
	{
		return true;
	}

	@Override
	public String getIdentifierQuoteString() throws SQLException
	{
		return "\"";
	}

	@Override
	public String getSQLKeywords() throws SQLException
	{
		return "";
	}

	@Override
	public String getNumericFunctions() throws SQLException
	{
		return "";
	}

	@Override
	public String getStringFunctions() throws SQLException
	{
		return "";
	}

	@Override
	public String getSystemFunctions() throws SQLException
	{
		return "";
	}

	@Override
	public String getTimeDateFunctions() throws SQLException
	{
		return "";
	}

	@Override
	public String getSearchStringEscape() throws SQLException
	{
		return "\\";
	}

	@Override
	public String getExtraNameCharacters() throws SQLException
	{
		return "";
	}

	@Override
	public boolean supportsAlterTableWithAddColumn() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsAlterTableWithDropColumn() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsColumnAliasing() throws SQLException
	{
		return true;
	}

	@Override
	public boolean nullPlusNonNullIsNull() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsConvert() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsConvert(int fromType, int toType) throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsTableCorrelationNames() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsDifferentTableCorrelationNames() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsExpressionsInOrderBy() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsOrderByUnrelated() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsGroupBy() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsGroupByUnrelated() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsGroupByBeyondSelect() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsLikeEscapeClause() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsMultipleResultSets() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsMultipleTransactions() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsNonNullableColumns() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsMinimumSQLGrammar() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsCoreSQLGrammar() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsExtendedSQLGrammar() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsANSI92EntryLevelSQL() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsANSI92IntermediateSQL() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsANSI92FullSQL() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsIntegrityEnhancementFacility() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsOuterJoins() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsFullOuterJoins() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsLimitedOuterJoins() throws SQLException
	{
		return true;
	}

	@Override
	public String getSchemaTerm() throws SQLException
	{
		return "schema";
	}

	@Override
	public String getProcedureTerm() throws SQLException
	{
		return "procedure";
	}

	@Override
	public String getCatalogTerm() throws SQLException
	{
		return "catalog";
	}

	@Override
	public boolean isCatalogAtStart() throws SQLException
	{
		return true;
	}

	@Override
	public String getCatalogSeparator() throws SQLException
	{
		return ".";
	}

	@Override
	public boolean supportsSchemasInDataManipulation() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsSchemasInProcedureCalls() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsSchemasInTableDefinitions() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsSchemasInIndexDefinitions() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsCatalogsInDataManipulation() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsCatalogsInProcedureCalls() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsCatalogsInTableDefinitions() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsPositionedDelete() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsPositionedUpdate() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsSelectForUpdate() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsStoredProcedures() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsSubqueriesInComparisons() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsSubqueriesInExists() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsSubqueriesInIns() throws SQLException
	{
		return true;
	}

	@Override
	public boolean supportsSubqueriesInQuantifieds() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsCorrelatedSubqueries() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsUnion() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsUnionAll() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException
	{
		return false;
	}

	@Override
	public int getMaxBinaryLiteralLength() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxCharLiteralLength() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxColumnNameLength() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxColumnsInGroupBy() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxColumnsInIndex() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxColumnsInOrderBy() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxColumnsInSelect() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxColumnsInTable() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxConnections() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxCursorNameLength() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxIndexLength() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxSchemaNameLength() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxProcedureNameLength() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxCatalogNameLength() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxRowSize() throws SQLException
	{
		return 0;
	}

	@Override
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
	{
		return false;
	}

	@Override
	public int getMaxStatementLength() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxStatements() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxTableNameLength() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxTablesInSelect() throws SQLException
	{
		return 0;
	}

	@Override
	public int getMaxUserNameLength() throws SQLException
	{
		return 0;
	}

	@Override
	public int getDefaultTransactionIsolation() throws SQLException
	{
		return Connection.TRANSACTION_NONE;
	}

	@Override
	public boolean supportsTransactions() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException
	{
		return level == Connection.TRANSACTION_NONE;
	}

	@Override
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException
	{
		return false;
	}

	@Override
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException
	{
		return false;
	}

	@Override
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException
	{
		return false;
	}

	@Override
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
	{
		ConnectionConfig config = connection.getConfig();
		TableKeyComparator keys = new TableKeyComparator();
		try
		{
			for (ScriptRunner.Element info : procedures())
			{
				String name = info.get("title").replace(" ", "");
				if (matches(config.getCatalog(), catalog) && matches(config.getSchema(), schemaPattern) && matches(name, procedureNamePattern))
				{
					keys.add(new TableKey(config.getCatalog(), config.getSchema(), name, null, new Object[] { config.getCatalog(),
						config.getSchema(), name, null, null, null, info.get("description"), Integer.valueOf(procedureResultUnknown), name }));
				}
			}
		}
		catch (ApiException ex)
		{
			throw SqlHelper.toSQLException(ex);
		}
		keys.sort();
		return toResultSet(new String[] { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2",
			"RESERVED3", "REMARKS", "PROCEDURE_TYPE", "SPECIFIC_NAME" }, new int[] { 7 }, keys);
	}

	@Override
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
	{
		ResultSet procedures = getProcedures(catalog, schemaPattern, procedureNamePattern);
		SortKeyComparator parameters = new SortKeyComparator();
		try
		{
			while (procedures.next())
			{
				String name = procedures.getString("PROCEDURE_NAME");
				int position = 0;
				for (ScriptRunner.Element parameter : ScriptRunner.getScript(name).find("rsb:info").children)
				{
					boolean input = parameter.tag.equalsIgnoreCase("input");
					String column = parameter.get("name");
					if (!input && !parameter.tag.equalsIgnoreCase("output") || "*".equals(column) || !matches(column, columnNamePattern))
					{
						continue;
					}
					int type = ColumnDefinition.toSqlType(parameter.get("xs:type"));
					boolean required = StringUtils.toBoolean(parameter.get("required"), false);
					parameters.add(new SortKey(null, null, name, null, new Object[] { procedures.getString("PROCEDURE_CAT"),
						procedures.getString("PROCEDURE_SCHEM"), name, column, Integer.valueOf(input ? procedureColumnIn : procedureColumnResult),
						Integer.valueOf(type), JDBCType.valueOf(type).getName(), Integer.valueOf(columnSize(type)), Integer.valueOf(columnSize(type)),
						null, Integer.valueOf(10), Integer.valueOf(required ? procedureNoNulls : procedureNullable), parameter.get("desc"),
						parameter.get("default"), null, null, null, Integer.valueOf(++position), required ? "NO" : "YES", name }));
				}
			}
		}
		catch (ApiException ex)
		{
			throw SqlHelper.toSQLException(ex);
		}
		parameters.sort();
		return toResultSet(new String[] { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE",
			"DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE",
			"SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME" },
			new int[] { 4, 5, 7, 8, 9, 10, 11, 14, 15, 16, 17 }, parameters);
	}

	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
	{
		ConnectionConfig config = connection.getConfig();
		TableKeyComparator keys = new TableKeyComparator();
		try
		{
			for (Dataset table : config.getTables(null, null, null))
			{
				addTable(keys, table.getName(), "TABLE", catalog, schemaPattern, tableNamePattern, types);
			}
			for (String[] view : SheetsSchemaCatalog.getDefault().getViews())
			{
				addTable(keys, view[2], "VIEW", catalog, schemaPattern, tableNamePattern, types);
			}
		}
		catch (ApiException ex)
		{
			throw SqlHelper.toSQLException(ex);
		}
		keys.sort();
		return toResultSet(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT",
			"TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" }, null, keys);
	}

	@Override
	public ResultSet getSchemas() throws SQLException
	{
		return getSchemas(null, null);
	}

	@Override
	public ResultSet getCatalogs() throws SQLException
	{
		CatalogList catalogs = new CatalogList(new CatalogInfo[] { new CatalogInfo(connection.getConfig().getCatalog()) });
		catalogs.sort();
		Vector<Object[]> rows = new Vector<Object[]>();
		for (int i = 0; i < catalogs.getCount(); i++)
		{
			rows.addElement(new Object[] { ((CatalogInfo) catalogs.getElement(i)).getName() });
		}
		return new GoogleSheetsResultSet(new String[] { "TABLE_CAT" }, new int[] { Types.VARCHAR }, rows, null);
	}

	@Override
	public ResultSet getTableTypes() throws SQLException
	{
		Vector<Object[]> rows = new Vector<Object[]>();
		rows.addElement(new Object[] { "TABLE" });
		rows.addElement(new Object[] { "VIEW" });
		return new GoogleSheetsResultSet(new String[] { "TABLE_TYPE" }, new int[] { Types.VARCHAR }, rows, null);
	}

	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
	{
		ResultSet tables = getTables(catalog, schemaPattern, tableNamePattern, null);
		ColumnComparator columns = new ColumnComparator();
		try
		{
			while (tables.next())
			{
				String table = tables.getString("TABLE_NAME");
				ColumnSet set = connection.getConfig().getColumns(table);
				for (int i = 0; i < set.size(); i++)
				{
					ColumnDefinition column = set.getColumns().elementAt(i);
					if (matches(column.getName(), columnNamePattern))
					{
						boolean key = StringUtils.toBoolean(column.getProperty("IsKey"), false);
						columns.add(new SortItem(null, null, table, null, new Object[] { tables.getString("TABLE_CAT"),
							tables.getString("TABLE_SCHEM"), table, column.getName(), Integer.valueOf(column.getType()),
							JDBCType.valueOf(column.getType()).getName(), Integer.valueOf(columnSize(column.getType())), null, null,
							Integer.valueOf(10), Integer.valueOf(key ? columnNoNulls : columnNullable), column.getProperty("desc"), null, null,
							null, null, Integer.valueOf(i + 1), key ? "NO" : "YES", null, null, null, null, "NO", "NO" }));
					}
				}
			}
		}
		catch (ApiException ex)
		{
			throw SqlHelper.toSQLException(ex);
		}
		columns.sort();
		return toResultSet(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
			"COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE",
			"SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE",
			"SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN" }, new int[] { 4, 10, 16, 6, 8, 9, 15 }, columns);
	}

	@Override
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException
	{
		throw SqlHelper.notSupported("getColumnPrivileges");
	}

	@Override
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
	{
		throw SqlHelper.notSupported("getTablePrivileges");
	}

	@Override
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
	{
		throw SqlHelper.notSupported("getBestRowIdentifier");
	}

	@Override
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
	{
		throw SqlHelper.notSupported("getVersionColumns");
	}

	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
	{
		Vector<Object[]> rows = new Vector<Object[]>();
		for (Object[] index : indexes(table))
		{
			if (Boolean.TRUE.equals(index[5]))
			{
				rows.addElement(new Object[] { index[0], index[1], index[2], index[3], Integer.valueOf(rows.size() + 1), index[4] });
			}
		}
		return new GoogleSheetsResultSet(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME" },
			new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.VARCHAR }, rows, null);
	}

	/**
	 * The indexes of the table (sys_indexes): catalog, schema, table, column, index name, primary, unique.
	 */
	private Vector<Object[]> indexes(String table) throws SQLException
	{
		Vector<Object[]> rows = new Vector<Object[]>();
		try
		{
			ResultSet indexes = SqlExecutor.execute("SELECT CatalogName, SchemaName, TableName, ColumnName, IndexName, IsPrimary, IsUnique "
				+ "FROM sys_indexes WHERE TableName = ?", connection.getConfig(), new Object[] { table }, -1, null);
			while (indexes.next())
			{
				rows.addElement(new Object[] { indexes.getObject(1), indexes.getObject(2), indexes.getObject(3), indexes.getObject(4),
					indexes.getObject(5), indexes.getObject(6), indexes.getObject(7) });
			}
		}
		catch (ApiException ex)
		{
			throw SqlHelper.toSQLException(ex);
		}
		return rows;
	}

	@Override
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
	{
		throw SqlHelper.notSupported("getImportedKeys");
	}

	@Override
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
	{
		throw SqlHelper.notSupported("getExportedKeys");
	}

	@Override
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
	{
		throw SqlHelper.notSupported("getCrossReference");
	}

	@Override
	public ResultSet getTypeInfo() throws SQLException
	{
		throw SqlHelper.notSupported("getTypeInfo");
	}

	@Override
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
	{
		Vector<Object[]> rows = new Vector<Object[]>();
		for (Object[] index : indexes(table))
		{
			rows.addElement(new Object[] { index[0], index[1], index[2], Boolean.valueOf(!Boolean.TRUE.equals(index[6])), null, index[4],
				Short.valueOf((short) tableIndexOther), Short.valueOf((short) 1), index[3], "A", null, null, null });
		}
		return new GoogleSheetsResultSet(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE", "INDEX_QUALIFIER", "INDEX_NAME",
			"TYPE", "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY", "PAGES", "FILTER_CONDITION" },
			new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.BOOLEAN, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.SMALLINT,
				Types.VARCHAR, Types.VARCHAR, Types.BIGINT, Types.BIGINT, Types.VARCHAR }, rows, null);
	}

	@Override
	public boolean supportsResultSetType(int type) throws SQLException
	{
		return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	@Override
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
	{
		return concurrency == ResultSet.CONCUR_READ_ONLY && supportsResultSetType(type);
	}

	@Override
	public boolean ownUpdatesAreVisible(int type) throws SQLException
	{
		return false;
	}

	@Override
	public boolean ownDeletesAreVisible(int type) throws SQLException
	{
		return false;
	}

	@Override
	public boolean ownInsertsAreVisible(int type) throws SQLException
	{
		return false;
	}

	@Override
	public boolean othersUpdatesAreVisible(int type) throws SQLException
	{
		return false;
	}

	@Override
	public boolean othersDeletesAreVisible(int type) throws SQLException
	{
		return false;
	}

	@Override
	public boolean othersInsertsAreVisible(int type) throws SQLException
	{
		return false;
	}

	@Override
	public boolean updatesAreDetected(int type) throws SQLException
	{
		return false;
	}

	@Override
	public boolean deletesAreDetected(int type) throws SQLException
	{
		return false;
	}

	@Override
	public boolean insertsAreDetected(int type) throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsBatchUpdates() throws SQLException
	{
		return true;
	}

	@Override
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException
	{
		throw SqlHelper.notSupported("getUDTs");
	}

	@Override
	public Connection getConnection() throws SQLException
	{
		return connection;
	}

	@Override
	public boolean supportsSavepoints() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsNamedParameters() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsMultipleOpenResults() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsGetGeneratedKeys() throws SQLException
	{
		return true;
	}

	@Override
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
	{
		throw SqlHelper.notSupported("getSuperTypes");
	}

	@Override
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
	{
		throw SqlHelper.notSupported("getSuperTables");
	}

	@Override
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException
	{
		throw SqlHelper.notSupported("getAttributes");
	}

	@Override
	public boolean supportsResultSetHoldability(int holdability) throws SQLException
	{
		return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public int getResultSetHoldability() throws SQLException
	{
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public int getDatabaseMajorVersion() throws SQLException
	{
		return 4;
	}

	@Override
	public int getDatabaseMinorVersion() throws SQLException
	{
		return 0;
	}

	@Override
	public int getJDBCMajorVersion() throws SQLException
	{
		return 4;
	}

	@Override
	public int getJDBCMinorVersion() throws SQLException
	{
		return 2;
	}

	@Override
	public int getSQLStateType() throws SQLException
	{
		return sqlStateSQL;
	}

	@Override
	public boolean locatorsUpdateCopy() throws SQLException
	{
		return false;
	}

	@Override
	public boolean supportsStatementPooling() throws SQLException
	{
		return false;
	}

	@Override
	public RowIdLifetime getRowIdLifetime() throws SQLException
	{
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	@Override
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
	{
		Vector<Object[]> rows = new Vector<Object[]>();
		ConnectionConfig config = connection.getConfig();
		if (matches(config.getCatalog(), catalog) && matches(config.getSchema(), schemaPattern))
		{
			rows.addElement(new Object[] { config.getSchema(), config.getCatalog() });
		}
		return new GoogleSheetsResultSet(new String[] { "TABLE_SCHEM", "TABLE_CATALOG" }, new int[] { Types.VARCHAR, Types.VARCHAR }, rows, null);
	}

	@Override
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
	{
		return false;
	}

	@Override
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException
	{
		return false;
	}

	@Override
	public ResultSet getClientInfoProperties() throws SQLException
	{
		throw SqlHelper.notSupported("getClientInfoProperties");
	}

	@Override
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
	{
		throw SqlHelper.notSupported("getFunctions");
	}

	@Override
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException
	{
		throw SqlHelper.notSupported("getFunctionColumns");
	}

	@Override
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
	{
		throw SqlHelper.notSupported("getPseudoColumns");
	}

	@Override
	public boolean generatedKeyAlwaysReturned() throws SQLException
	{
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		return iface.cast(this);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}

	private void addTable(TableKeyComparator keys, String name, String type, String catalog, String schemaPattern,
		String tableNamePattern, String[] types)
	{
		ConnectionConfig config = connection.getConfig();
		if (matches(config.getCatalog(), catalog) && matches(config.getSchema(), schemaPattern) && matches(name, tableNamePattern)
			&& (types == null || StringUtils.containsValue(types, type, true)))
		{
			keys.add(new TableKey(config.getCatalog(), config.getSchema(), name, null,
				new Object[] { config.getCatalog(), config.getSchema(), name, type, null, null, null, null, null, null }));
		}
	}

	/**
	 * The rsb:info of each procedure the scripts hold, leaving out the hidden ones.
	 */
	private Vector<ScriptRunner.Element> procedures() throws ApiException
	{
		Vector<ScriptRunner.Element> result = new Vector<ScriptRunner.Element>();
		for (String resource : SheetsSchemaCatalog.getDefault().getResourceNames())
		{
			if (resource.endsWith(".RSB"))
			{
				ScriptRunner.Element info = ScriptRunner.getScript(resource.substring(0, resource.length() - 4)).find("rsb:info");
				if (!StringUtils.toBoolean(info.get("other:ishidden"), false))
				{
					result.addElement(info);
				}
			}
		}
		return result;
	}

	/**
	 * True when the name matches the LIKE pattern (case aside); a null pattern matches all.
	 */
	private static boolean matches(String name, String pattern)
	{
		return pattern == null || name != null && name.toLowerCase().matches(StringUtils.likeToPattern(pattern.toLowerCase()));
	}

	private static int columnSize(int type)
	{
		return type == Types.VARCHAR ? 2000 : type == Types.INTEGER ? 10 : type == Types.BOOLEAN ? 1 : type == Types.TIMESTAMP ? 23 : 15;
	}

	/**
	 * The rows of the sorted keys as a result set; the columns at the given (0-based) positions are integers, the others texts.
	 */
	private static ResultSet toResultSet(String[] names, int[] integerColumns, ComparatorBase keys) throws SQLException
	{
		int[] types = new int[names.length];
		for (int i = 0; i < types.length; i++)
		{
			types[i] = Types.VARCHAR;
		}
		for (int i = 0; integerColumns != null && i < integerColumns.length; i++)
		{
			types[integerColumns[i]] = Types.INTEGER;
		}
		Vector<Object[]> rows = new Vector<Object[]>();
		for (int i = 0; i < keys.getCount(); i++)
		{
			rows.addElement(((TableKey) keys.getElement(i)).getRow());
		}
		return new GoogleSheetsResultSet(names, types, rows, null);
	}
}

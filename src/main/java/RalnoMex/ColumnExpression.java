/*
 * Evaluates a named column against a row by finding its position in the row's metadata and caching
 * the index found on first use. getDataType looks the column up through the evaluation context and
 * caches its type. Unsigned columns whose mapped type differs are the exception: they are rebuilt
 * through a type factory on every call.
 */
package RalnoMex;

public class ColumnExpression extends BaseExpression {
	protected final QualifiedName	column;
	private int						columnIndex;
	protected DataType				cachedType;
	private String					lowerCaseName;

	public ColumnExpression(QualifiedName column) {
		this.column = column;
		this.columnIndex = -1;
	}

	@Override
	public Object evaluate(EvalContext evaluationContext, RowSet row) throws Exception {
		return row.getValue(this.findColumnIndex(row.getMetadata()));
	}

	@Override
	public DataType getDataType(EvalContext evaluationContext) throws Exception {
		if (this.cachedType == null) {
			ColumnMetadata col = evaluationContext.findColumn(this.column);

			if (col == null) {
				throw ErrorFactory.create(ErrorCategory.SQL, "The column '{0}' was not found.", new Object[] { this.column.isQualified() ? this.column.getFullName() : this.column.getName() });
			}

			// Unsigned columns may map to a different type.
			if (StringUtils.toBoolean(col.getProperty("IsUnsigned"), false)) {
				int convertedType = TypeMapping.mapUnsigned(col.getType());

				if (convertedType != col.getType()) {
					// Uses the session's factory when the session is a ConnectionConfig, else the
					// default one. Length, precision and scale are passed as -1.
					TypeFactory typeFactory = TypeFactories.DEFAULT;
					Session session = evaluationContext.getSession();

					if (session instanceof ConnectionConfig) {
						typeFactory = ((ConnectionConfig) session).getTypeFactory();
					}

					return typeFactory.createType(convertedType, -1, -1, -1);
				}
			}

			this.cachedType = new DataType(col.getType(), col.getLength(), col.getPrecision(), col.getScale());
		}

		return this.cachedType;
	}

	public String getLowerCaseName() {
		if (this.lowerCaseName == null) {
			this.lowerCaseName = this.column.getFullName().toLowerCase();
		}

		return this.lowerCaseName;
	}

	private int findColumnIndex(ColumnMetadata[] rsMetaData) throws Exception {
		// The search runs only once. After a match, later calls return the stored index without
		// looking at the metadata, so one instance expects the same column layout for every row.
		if (this.columnIndex == -1) {
			if (rsMetaData != null) {
				TableName schemaName = this.column.getTable();
				String columnName = this.column.getName();
				int max = rsMetaData.length;

				for (int i = 0; i < max; ++i) {
					ColumnMetadata metaData = rsMetaData[i];
					String table;

					// Names are compared ignoring case. The table check applies only when both the
					// qualifier and the metadata have a table name. For example, t.id matches
					// table T column ID, and it also matches a column ID that has no table name.
					if ((schemaName == null || (table = schemaName.getName()) == null || metaData.getTableName() == null || StringUtils.equalsIgnoreCase(table, metaData.getTableName()))
							&& StringUtils.equalsIgnoreCase(columnName, metaData.getColumnName())) {
						this.columnIndex = i;
						break;
					}
				}
			}

			if (this.columnIndex == -1) {
				throw ErrorFactory.create(ErrorCategory.SQL, "Unable to find the '{0}' column in the ResultSet.", new Object[] { this.column.isQualified() ? this.column.getName() : this.column.getFullName() });
			}
		}

		return this.columnIndex;
	}
}

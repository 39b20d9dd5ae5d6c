/*
 * Column that refers to a source column by identifier, table id, alias and format, and flags
 * pseudo-columns from the source's metadata. copy() rebuilds it by passing itself to the
 * ColumnState constructor, and assign() updates index, alias and type from another column state.
 */
package RalnoMex;

public class ColumnReference2 extends Column
{
	public ColumnReference2(ColumnDefinition2 srcColumn, ColumnContext context, DataType expectedType)
	{
		this(
			srcColumn, 
			srcColumn.getTableId(),
			srcColumn.getName(), 
			expectedType, 
			srcColumn.getFormat(),
			null,
			context);

		// Check if we are referencing a PseudoColumn.
		ColumnMetadata metadata = srcColumn.getMetadata();
		if (metadata != null)
		{
			ColumnDefinition definition = metadata.getDefinition();
			if (definition != null)
			{
				// Only a definition property equal to "true", ignoring case, sets the flag;
				// without metadata or a definition the flag is left untouched.
				setPseudoColumn(Strings.equalsIgnoreCase(definition.getProperty("IsPseudoColumn"), "true"));
			}
		}
	}
	
	protected ColumnReference2(ColumnState columnState) throws Exception
	{
		this(
			columnState.getColumnId(),
			columnState.getTableId(),
			columnState.getAlias(),
			columnState.getDataType(),
			columnState.getFormat(),
			columnState.getTable(),
			columnState.getContext());

		setPseudoColumn(columnState.isPseudoColumn());
		// Replaces the data type passed to this(...) with the state's source type.
		setDataType(columnState.getSourceType());
		setOptions(columnState.getOptions());
	}
	
	protected ColumnReference2(
		Identifier columnId, 
		Identifier tableId, 
		String alias, 
		DataType expecteType, 
		String format, 
		String table,
		ColumnContext context)
	{
		super(columnId, tableId, alias, expecteType, format, table, context);
	}
	
	@Override
	public void assign(ColumnState columnState) throws Exception
	{
		// Literal states leave this column unchanged.
		if (columnState.isLiteral())
			return;
		
		// While the index stays the same, the current alias and type go through ColumnChecks
		// before they are replaced.
		if (getIndex() == columnState.getIndex())
		{
			ColumnChecks.check(getAlias(), getDataType());
		}
		
		setIndex(columnState.getIndex());
		
		setAlias(columnState.getAlias());
		setDataType(columnState.getDataType());
	}
	
	@Override
	protected Column copy() throws Exception
	{
		return new ColumnReference2(this);
	}
	
	@Override
	public String toString()
	{
		return "<" + getAlias() + ":" + getDataType() + ":" + getTable() + ">";
	}
	
	@Override
	public StringBuilder appendName(StringBuilder builder) throws Exception
	{
		// Writes the bracketed table and a dot only when the table is non-empty, then the
		// bracketed alias, each part passed through appendBracketed.
		if (!Strings.isEmpty(getTable()))
		{
			builder = appendBracketed(builder, getTable());
			builder.append(".");
		}
			
		builder = appendBracketed(builder, getAlias());
		return builder;
	}

	public static StringBuilder appendBracketed(StringBuilder builder, String name)
	{
		name = TextUtils.escapeDelimiters(name, "[", "]");
		builder.append("[").append(name).append("]");
		return builder;
	}
	
	@Override
	public void validate() throws Exception
	{
	}
}

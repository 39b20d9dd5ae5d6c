package RalnoMex;

/**
 * The type mapper of a connection: a type a query asks for gets the sizes it does not give from
 * TypeResolver; a negative scale only when SupportsNegativePrecisionScale is set.
 */
public class SheetsTypeMapper extends AbstractTypeMapper
{
	private ConnectionConfig connection;

	public SheetsTypeMapper(ConnectionConfig connection)
	{
		this.connection = connection;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public TypeDescriptor createDescriptor(int type, Object size, Object precision, Object scale) throws Exception
	{
		int[] sizes = TypeResolver.resolveTypes(connection, type, size == null ? null : size.toString(), precision == null ? null : precision.toString(),
			scale == null ? null : scale.toString(), false);
		if (sizes[2] < 0 && !isNegativeScaleSupported(connection))
		{
			throw ErrorFactory.sqlError("The scale {0} is negative.", StringUtils.intToString(sizes[2]));
		}
		return new TypeDescriptor(type, sizes[0], sizes[1], sizes[2]);
	}
}

package RalnoMex;

/**
 * The type factories; DEFAULT takes the type as it is given.
 */
public class TypeFactories
{
	public static final TypeFactory DEFAULT = new TypeFactory()
	{
		@Override
		public DataType createType(int type, int length, int precision, int scale)
		{
			return new DataType(type, length, precision, scale);
		}
	};
}

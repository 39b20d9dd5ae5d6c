package RalnoMex;

/**
 * Makes the data type of a type code with its length, precision and scale.
 */
public interface TypeFactory
{
	DataType createType(int type, int length, int precision, int scale);
}

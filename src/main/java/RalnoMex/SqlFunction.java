package RalnoMex;

/**
 * A SQL function of the registry: its name, result type (getResultType), the numbers of arguments it takes,
 * its kind (aggregate, windowed, scalar) and its value for the values of its arguments. A strict
 * function's value is null when an argument is.
 */
public interface SqlFunction extends ResultInfo
{
	String getName();

	/**
	 * The java.sql.Types code of the result; -99 when it is the type of the last argument.
	 */
	int getResultType(Object[] data);

	int getMaxArgs();

	int getMinArgs();

	boolean isWindowed();

	boolean isScalar();

	boolean isStrict();

	Object evaluate(EvalContext context, Object[] arguments) throws Exception;
}

/*
 * Function base whose constructor sets return type 26 and urgency 3.
 */
package RalnoMex;

class NumericFunction extends BaseFunction
{
	public NumericFunction()
	{
		setReturnType(26, 1, false);
		urgency = 3;
	}
}

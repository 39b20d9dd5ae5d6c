package RalnoMex;

/**
 * A preset of a function's result: its type code, size and sign, and the urgency of the function.
 */
class BaseFunction
{
	protected int returnType;
	protected int returnSize;
	protected boolean signed;
	protected int urgency;

	protected void setReturnType(int type, int size, boolean signed)
	{
		this.returnType = type;
		this.returnSize = size;
		this.signed = signed;
	}
}

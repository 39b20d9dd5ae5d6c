package RalnoMex;

/**
 * A preset of a field's type: its code, size and sign, and the factor of its length.
 */
class FieldType
{
	protected int code;
	protected int size;
	protected boolean signed;
	protected int lengthFactor;

	protected void init(int code, int size, boolean signed)
	{
		this.code = code;
		this.size = size;
		this.signed = signed;
	}
}

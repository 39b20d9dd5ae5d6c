package RalnoMex;

import java.sql.Types;

/**
 * A data type given by its sizes: a type of a query's result (CAST), or a preset kind of type whose
 * sizes (precision and scale) and sign its subclass sets.
 */
public class TypeDescriptor extends DataType
{
	protected int kind;
	protected boolean signed = true;

	public TypeDescriptor()
	{
		super(Types.OTHER, -1, -1, -1);
	}

	public TypeDescriptor(int type, int length, int precision, int scale)
	{
		super(type, length, precision, scale);
	}

	protected void setSizes(int precision, int scale)
	{
		this.precision = precision;
		this.scale = scale;
	}

	protected void setSizesAndSign(int precision, int scale, boolean signed)
	{
		setSizes(precision, scale);
		this.signed = signed;
	}
}

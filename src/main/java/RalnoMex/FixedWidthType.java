/*
 * A FieldType whose settings are fixed by its constructor through init and a lengthFactor of 3.
 */
package RalnoMex;

class FixedWidthType extends FieldType
{
	/**
	 * Constructs New Instance
	 */
	public FixedWidthType() 
	{
		init(27, 4, false);
		lengthFactor = 3;
	}
}

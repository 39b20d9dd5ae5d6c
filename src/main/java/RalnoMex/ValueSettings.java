package RalnoMex;

/**
 * Settings that also carry a mode. By default the mode is -1.
 */
public class ValueSettings
extends SettingsBase
{
	private int mode = -1;

	/**
	 * Set the mode for this instance of <code>ValueSettings</code>
	 *
	 * @param mode The mode value
	 */
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * Returns the mode
	 *
	 * @return int - the mode
	 */
	public int getMode()
	{
		return mode;
	}

	/**
	 * Create a duplicate instance of <code>ValueSettings</code>, including the mode.
	 *  <p>
	 *
	 *  @return Object - the clone (can be cast as ValueSettings)
	 */
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		ValueSettings copy = null;

		try
		{
			// The copy is made by reflection, so any subclass needs an accessible no-argument
			// constructor or cloning fails with CloneNotSupportedException.
			copy = (ValueSettings) getClass().newInstance();
		}
		catch (InstantiationException e)
		{
			throw new CloneNotSupportedException();
		}
		catch (IllegalAccessException e)
		{
			throw new CloneNotSupportedException();
		}

		// Only the properties set below are copied. Fields added by a subclass are left at their
		// defaults.
		copy.setName(getName());
		copy.setCaption(getCaption());
		copy.setDescription(getDescription());
		copy.setDataType(getDataType());
		copy.setColumnSize(getColumnSize());
		copy.setScale(getScale());
		copy.setDefaultValue(getDefaultValue());
		copy.setFormat(getFormat());
		copy.setReadOnly(isReadOnly());
		copy.setRequired(isRequired());
		copy.setPrecision(getPrecision());
		copy.setNullable(isNullable());
		copy.setKey(getKey());
		copy.setHidden(isHidden());
		copy.setMode(getMode());
		return copy;
	}

}

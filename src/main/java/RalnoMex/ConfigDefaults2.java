/*
 * Presets the return type and urgency the base function starts with.
 */
package RalnoMex;

class ConfigDefaults2 extends BaseFunction
{
  public ConfigDefaults2()
  {
    setReturnType(23, 4, false);
    urgency = 3;
  }
}

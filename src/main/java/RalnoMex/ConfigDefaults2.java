package RalnoMex;

class ConfigDefaults2 extends BaseFunction
{
  public ConfigDefaults2()
  {
    setup(23, 4, false);
    arity = 3;
  }
}

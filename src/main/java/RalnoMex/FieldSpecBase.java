package RalnoMex;

/**
 * The size of a field's values: its precision (digits in all) and its scale (digits after the point).
 */
class FieldSpecBase {
  protected int precision;
  protected int scale;

  protected void configure(int precision, int scale) {
    this.precision = precision;
    this.scale = scale;
  }
}

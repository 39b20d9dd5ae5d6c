/*
 * Configures a BaseFunction with a fixed return type and urgency 3.
 */
package RalnoMex;

class DefaultSheetStyle extends BaseFunction {
  public DefaultSheetStyle() {
    this.setReturnType(28, 1, false);
    this.urgency = 3;
  }
}

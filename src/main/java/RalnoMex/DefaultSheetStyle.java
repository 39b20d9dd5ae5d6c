package RalnoMex;

class DefaultSheetStyle extends BaseFunction {
  public DefaultSheetStyle() {
    this.define(28, 1, false);
    this.category = 3;
  }
}

/*
 * Field spec preconfigured with the values 19 and 4.
 */
package RalnoMex;

class DefaultFieldSpec extends FieldSpecBase {
  public DefaultFieldSpec() {
    this.configure(19, 4); 
  }
}

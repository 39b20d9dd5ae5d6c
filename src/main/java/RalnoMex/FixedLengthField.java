/*
 * Encoded field with tag 12 that writes its value in fixed form using that tag.
 */
package RalnoMex;

class FixedLengthField extends EncodedField {
  public FixedLengthField() {
    this.tag = 12;
  }
  @Override
  public void writeTo(BinaryWriter out)
      throws ParseException {
    out.writeFixed(this.value, this.tag);
  }
}

package RalnoMex;

class FixedLengthField extends EncodedField {
  public FixedLengthField() {
    this.length = 12;
  }
  @Override
  public void writeTo(FieldWriter out)
      throws ParseException {
    out.writeFixed(this.value, this.length);
  }
}

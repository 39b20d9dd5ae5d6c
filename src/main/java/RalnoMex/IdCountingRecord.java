/*
 * Attribute record that counts id attributes (named id or ending in :id) whose value matches the
 * set id value, and reports duplicates once more than one matches.
 */
package RalnoMex;

class IdCountingRecord extends AttributeRecord
{
  private String idValue = "";
  private int matchCount = 0;

  public IdCountingRecord(Object name, Object type)
  {
    super(name, type);
  }

  public void setIdValue(String val)
  {
    this.idValue = val;
  }

  public boolean hasDuplicates()
  {
    return matchCount > 1;
  }

  @Override
  public void visitAttribute(String key, String val, String prefix, boolean isAttr)
  {
    super.visitAttribute(key, val, prefix, isAttr);

    // Starts at the last index, so only the attribute just added by the super call is checked.
    for(int i = getAttributes().size() - 1; i < getAttributes().size(); i++)
    {
      XmlAttribute attr = (XmlAttribute)getAttributes().get(i);
      String name = attr.getName();

      if((StringUtils.matches("id", name) || name.endsWith(":id")) && StringUtils.matches(idValue, attr.getValue()))
        matchCount++;
    }
  }
}

/*
 * Base type mapper whose value conversion, type mapping and info lookups all return null, and
 * which reports itself disabled, so subclasses override only what they need. It also caches per
 * instance whether negative precision scale is supported, reading that once from a property
 * source.
 */
package RalnoMex;

public abstract class AbstractTypeMapper implements TypeMapper {
  protected AbstractTypeMapper() {
  }
  @Override
  public Object convertValue(ColumnMetadata column, RowSet session)
      throws Exception {
    return null;
  }
  @Override
  public DataType mapType(ColumnMetadata column) throws Exception {
    return null;
  }
  @Override
  public ResultInfo getInfo(ColumnMetadata column) throws Exception {
    return null;
  }
  @Override
  public boolean isEnabled() throws Exception {
    return false;
  }
  protected boolean isNegativeScaleSupported(PropertySource mapper) {
    // The flag is read only on the first call. Later calls reuse the cached value even when a
    // different property source is passed.
    if (this.negativeScaleSupport == null) {
      this.negativeScaleSupport = this.readBoolean(mapper, ConnectionProperty.SupportsNegativePrecisionScale, false);
    }
    return this.negativeScaleSupport;
  }
  /**
   * Any value that is not a Boolean, including null, yields defValue.
   */
  protected boolean readBoolean(PropertySource mapper, ConnectionProperty name, boolean defValue) {
    Object value = mapper.getProperty(name);
    if (value instanceof Boolean) {
      return ((Boolean)value).booleanValue();
    } else {
      return defValue;
    }
  }
  private Boolean negativeScaleSupport = null;
}

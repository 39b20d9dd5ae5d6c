package RalnoMex;

public class DerivedTableUtils {
  public static boolean isValuesDerivedTable(DataType type) {
    return type.isDerivedTable() && TextUtils.equalsIgnoreCase(type.getName(), "VALUES_DERIVED_TABLE");
  }
}

/*
 * Tests whether a table name is the derived table VALUES_DERIVED_TABLE, ignoring case.
 */
package RalnoMex;

public class DerivedTableUtils {
  public static boolean isValuesDerivedTable(TableName type) {
    return type.isDerivedTable() && StringUtils2.equalsIgnoreCase(type.getName(), "VALUES_DERIVED_TABLE");
  }
}

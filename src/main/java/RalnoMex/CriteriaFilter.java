/*
 * Rewrites a condition tree so that it refers only to columns the table's criteria marks as
 * filterable, dropping comparisons on other columns. visitExpression returns null for such a
 * column in the criteria clause, and visitCondition passes those nulls upward. A comparison that
 * loses a side disappears, an AND keeps its surviving side, and any other logical operator with a
 * missing side is dropped. An AND of two unchanged comparisons on the same column collapses to its
 * equality comparison.
 */
package RalnoMex;

import java.util.Hashtable;

class CriteriaFilter extends ExpressionVisitor {
  final private Hashtable<String,TableCriteria> criteriaMap;
  final private TableName table;
  public CriteriaFilter(Hashtable<String,TableCriteria> criteriaMap, TableName table) {
    this.criteriaMap = criteriaMap;
    this.table = table;
  }
  @Override
  protected SelectColumn visitExpression(SelectColumn exp)
      throws Exception {
    if (ClauseType.CRITERIA == clause
        && exp instanceof ColumnReference) {
      // Criteria are keyed by normalized table name. A table with no entry keeps all of its
      // columns.
      String tableName = StringUtils.normalizeKey(this.table.getName());
      if (criteriaMap.containsKey(tableName)) {
        TableCriteria criteria = criteriaMap.get(tableName);
        ColumnDefinition c = criteria.getColumn(exp.getName());
        // A column that is unknown to the criteria, or not filterable, is removed by returning
        // null.
        if (c == null || !c.isFilterable()) { 
          return null;
        }
      }
    }
    return super.visitExpression(exp);
  }
  @Override
  protected Condition visitCondition(Condition cns)
      throws Exception {
    if (cns instanceof LogicalCondition) {
      LogicalCondition bcns = (LogicalCondition)cns;
      Identifier left = this.visitIdentifier(bcns.getLeft());
      Identifier right = this.visitIdentifier(bcns.getRight());
      // Both sides came back as the same references, so the original node is reused or narrowed
      // instead of rebuilt.
      if (left == bcns.getLeft() && right == bcns.getRight()) {
        if (left instanceof ComparisonCondition
            && right instanceof ComparisonCondition) {
          ComparisonCondition bc1 = (ComparisonCondition)left;
          ComparisonCondition bc2 = (ComparisonCondition)right;
          if (bc1.getLeft() instanceof ColumnReference
              && bc2.getLeft() instanceof ColumnReference) {
            ColumnReference cr1 = (ColumnReference)bc1.getLeft();
            ColumnReference cr2 = (ColumnReference)bc2.getLeft();
            // For example, id > 5 AND id = 7, with names compared ignoring case, reduces to id =
            // 7. If neither side is an equality, the pair is kept whole.
            if (bcns.getOperator() == LogicalCondition.Operator.AND
                && StringUtils.equalsIgnoreCase(cr1.getName(), cr2.getName())) {
              if (bc1.getComparison() == ComparisonOperator.EQUAL) {
                return bc1;
              } else if (bc2.getComparison() == ComparisonOperator.EQUAL) {
                return bc2;
              }
            }
          }
        }
        return bcns;
      } else if (left != null && right != null) {
        return new LogicalCondition(left, bcns.getOperator(), right);
      } else if (left != null && bcns.getOperator() == LogicalCondition.Operator.AND) {
        return (Condition)left;
      } else if (right != null && bcns.getOperator() == LogicalCondition.Operator.AND) {
        return (Condition)right;
      } else {
        return null;
      }
    } else if (cns instanceof ComparisonCondition) {
      ComparisonCondition comp = (ComparisonCondition)cns;
      Identifier left = this.visitIdentifier(comp.getLeft());
      Identifier right = this.visitIdentifier(comp.getRight());
      // A comparison survives only when both operands survive; otherwise it is dropped entirely.
      if (left == comp.getLeft() && right == comp.getRight()) {
        return comp;
      } else if (left != null && right != null) {
        return new ComparisonCondition(left, comp.getComparison(), right);
      }
      return null;
    } else {
      return super.visitCondition(cns);
    }
  }
}

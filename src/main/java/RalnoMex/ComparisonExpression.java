/*
 * Evaluates SQL comparisons to a three-valued result: Boolean true, Boolean false, or null for
 * unknown. One form compares a single left and right expression through the context comparator;
 * the other holds a tuple of operand expressions plus a list of value lists and serves IN, NOT IN,
 * DISTINCT_FROM and NOT_DISTINCT_FROM. evaluate chooses the path from which fields are set and
 * from the operator, then hands single-operand and row-valued cases to separate helpers. Each
 * helper keeps scanning after an unknown result, so a later definite match can still decide the
 * answer.
 */
package RalnoMex;

import java.util.List;

public final class ComparisonExpression extends BaseExpression {
    /**
     * Set only by the binary constructor and null in the list form; left and right are used
     * together.
     */
    private final ExpressionNode left;
    private final ExpressionNode right;
    private final ComparisonOperator operator;
    /**
     * Set only by the list constructor; operands form the left-hand tuple, and each entry of
     * valueLists is one candidate row or list of values.
     */
    private final List<ExpressionNode> operands;
    private final List<List<ExpressionNode>> valueLists;

    public ComparisonExpression(ExpressionNode left, ComparisonOperator operator, ExpressionNode right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
        this.operands = null;
        this.valueLists = null;
    }

    public ComparisonExpression(List<ExpressionNode> operands, ComparisonOperator operator, List<List<ExpressionNode>> valueLists) {
        this.left = null;
        this.right = null;
        this.operator = operator;
        this.operands = operands;
        this.valueLists = valueLists;
    }

    @Override
    public Object evaluate(EvalContext context, RowSet request) throws Exception {
        // The list path needs both lists set; an operator other than the four handled here falls
        // through to the binary comparison below.
        if (this.operands != null && this.valueLists != null) {
            if (this.operator == ComparisonOperator.DISTINCT_FROM
                    || this.operator == ComparisonOperator.NOT_DISTINCT_FROM) {
                // The operands are evaluated once up front so every candidate row is checked
                // against the same left values instead of evaluating them again.
                Object[] leftVals = new Object[this.operands.size()];

                for (int v = 0; v < this.operands.size(); v++) {
                    leftVals[v] = this.operands.get(v).evaluate(context, request);
                }

                // With one operand, every expression in every value list is compared with that
                // single value; with more, each value list is matched as a whole row, position by
                // position.
                if (this.operands.size() == 1 && this.valueLists != null) {
                    return this.evaluateSingleDistinct(context, request, leftVals);
                } else {
                    return this.evaluateDistinct(context, request, leftVals);
                }
            } else if (this.operator == ComparisonOperator.IN || this.operator == ComparisonOperator.NOT_IN) {
                Object[] leftVals = new Object[this.operands.size()];

                for (int v = 0; v < this.operands.size(); v++) {
                    leftVals[v] = this.operands.get(v).evaluate(context, request);
                }

                if (this.operands.size() == 1) {
                    Object leftVal = leftVals[0];
                    // A null left value makes IN and NOT IN unknown at once, before any list
                    // expression is evaluated; e.g. NULL IN (1, 2) yields null.
                    return leftVal == null ? null : this.evaluateSingleIn(context, request, leftVal);
                } else {
                    // The row form has no such shortcut: a null inside the tuple matters only
                    // through what the comparator returns for it.
                    return this.evaluateIn(context, request, leftVals);
                }
            }
        }

        // Both sides are evaluated, left first, and the comparator decides the result, including
        // null for unknown.
        Object leftVal = this.left.evaluate(context, request);
        Object rightVal = this.right.evaluate(context, request);
        return context.getComparator().compare(leftVal, rightVal, this.operator);
    }

    @Override
    public DataType getDataType(EvalContext context) throws Exception {
        // BOOLEAN even though evaluate can return null for an unknown result.
        return DataType.BOOLEAN;
    }

    @Override
    public boolean isDeterministic() throws Exception {
        // The list form is deterministic only when every operand and every expression in every
        // value list is; the first non-deterministic one ends the check.
        if (this.operands != null) {
            int j;
            for (j = 0; j < this.operands.size(); j++) {
                if (!this.operands.get(j).isDeterministic()) {
                    return false;
                }
            }

            if (this.valueLists != null) {
                for (j = 0; j < this.valueLists.size(); j++) {
                    List<ExpressionNode> list = this.valueLists.get(j);

                    for (int k = 0; k < list.size(); k++) {
                        if (!list.get(k).isDeterministic()) {
                            return false;
                        }
                    }
                }
            }

            return true;
        } else {
            // In the binary form a null side is skipped, so only the sides that are present decide
            // the answer.
            if (this.left != null && !this.left.isDeterministic()) {
                return false;
            } else if (this.right != null && !this.right.isDeterministic()) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * matchesDistinctRow tells whether a row is not distinct from the operands. DISTINCT_FROM
     * turns false at the first such row and is true only when no row matches; NOT_DISTINCT_FROM is
     * the reverse. An unknown row makes the final answer null unless a definite match ends the
     * loop first; e.g. rows giving false then null yield null for both operators.
     */
    private Object evaluateDistinct(EvalContext context, RowSet req, Object[] operandVals) throws Exception {
        int j;
        boolean hadUnknown;
        Object result;
        if (this.operator == ComparisonOperator.DISTINCT_FROM) {
            hadUnknown = false;

            for (j = 0; j < this.valueLists.size(); j++) {
                result = matchesDistinctRow(context, req, operandVals, this.valueLists.get(j));
                if (result == null) {
                    hadUnknown = true;
                } else if ((Boolean) result) {
                    return false;
                }
            }

            return hadUnknown ? null : true;
        } else {
            hadUnknown = false;

            for (j = 0; j < this.valueLists.size(); j++) {
                result = matchesDistinctRow(context, req, operandVals, this.valueLists.get(j));
                if (result == null) {
                    hadUnknown = true;
                } else if ((Boolean) result) {
                    return true;
                }
            }

            return hadUnknown ? null : false;
        }
    }

    /**
     * IN is true at the first row whose every position equals the operands, and NOT IN is false
     * there; with no match, any unknown row makes the result null, otherwise IN is false and NOT
     * IN true. E.g. (1, 2) IN ((1, 3), (1, 2)) fails the first row at its second position and
     * returns true at the second row.
     */
    private Object evaluateIn(EvalContext context, RowSet req, Object[] operandVals) throws Exception {
        int j;
        boolean hadUnknown;
        Object result;
        if (this.operator == ComparisonOperator.IN) {
            hadUnknown = false;

            for (j = 0; j < this.valueLists.size(); j++) {
                result = matchesRow(context, req, operandVals, this.valueLists.get(j));
                if (result == null) {
                    hadUnknown = true;
                } else if ((Boolean) result) {
                    return true;
                }
            }

            return hadUnknown ? null : false;
        } else {
            hadUnknown = false;

            for (j = 0; j < this.valueLists.size(); j++) {
                result = matchesRow(context, req, operandVals, this.valueLists.get(j));
                if (result == null) {
                    hadUnknown = true;
                } else if ((Boolean) result) {
                    return false;
                }
            }

            return hadUnknown ? null : true;
        }
    }

    /**
     * All value lists are treated as one flat set of candidates, each compared with EQUAL; e.g. 5
     * IN (1, 5) is true at the second item, while 5 IN (1, x), where the comparison with x is
     * unknown, ends with null.
     */
    private Object evaluateSingleIn(EvalContext context, RowSet req, Object leftVal) throws Exception {
        boolean hadUnknown = false;

        for (int j = 0; j < this.valueLists.size(); j++) {
            List<ExpressionNode> list = this.valueLists.get(j);

            for (int k = 0; k < list.size(); k++) {
                Object result = context.getComparator().compare(leftVal, list.get(k).evaluate(context, req),
                        ComparisonOperator.EQUAL);
                if (result == null) {
                    hadUnknown = true;
                } else if ((Boolean) result) {
                    // A match settles the result at once: true for IN, false for NOT IN.
                    return this.operator == ComparisonOperator.IN ? true : false;
                }
            }
        }

        // With no match an unknown wins over a definite answer; otherwise IN is false and NOT IN
        // true, which is also the result for empty value lists.
        return hadUnknown ? null : this.operator != ComparisonOperator.IN;
    }

    /**
     * Each candidate is compared using the operator itself. DISTINCT_FROM is true only if the
     * value is distinct from every item and false at the first item it is not distinct from;
     * NOT_DISTINCT_FROM is true at the first not-distinct item. Unknown results decide the answer
     * only when no item settles it.
     */
    private Object evaluateSingleDistinct(EvalContext context, RowSet req, Object[] values) throws Exception {
        boolean hadUnknown = false;
        Object leftVal = values[0];
        int j;
        List list;
        Object result;
        if (this.operator == ComparisonOperator.DISTINCT_FROM) {
            for (int i = 0; i < this.valueLists.size(); i++) {
                list = this.valueLists.get(i);

                for (j = 0; j < list.size(); j++) {
                    result = context.getComparator().compare(leftVal, ((ExpressionNode) list.get(j)).evaluate(context, req),
                            ComparisonOperator.DISTINCT_FROM);
                    if (result == null) {
                        hadUnknown = true;
                    } else if (!(Boolean) result) {
                        return false;
                    }
                }
            }

            return hadUnknown ? null : true;
        } else {
            for (int i = 0; i < this.valueLists.size(); i++) {
                list = this.valueLists.get(i);

                for (j = 0; j < list.size(); j++) {
                    result = context.getComparator().compare(leftVal, ((ExpressionNode) list.get(j)).evaluate(context, req),
                            ComparisonOperator.NOT_DISTINCT_FROM);
                    if (result == null) {
                        hadUnknown = true;
                    } else if ((Boolean) result) {
                        return true;
                    }
                }
            }

            return hadUnknown ? null : false;
        }
    }

    /**
     * Compares the operands with one row position by position using NOT_DISTINCT_FROM. A null row,
     * or one whose length differs from the tuple, counts as a definite non-match, not unknown; one
     * false position makes the row false even if an earlier position was unknown.
     */
    private Object matchesDistinctRow(EvalContext context, RowSet req, Object[] leftVals, List<ExpressionNode> right) throws Exception {
        if (right != null && right.size() == leftVals.length) {
            boolean hadUnknown = false;

            for (int j = 0; j < leftVals.length; j++) {
                Object leftVal = leftVals[j];
                Object rightVal = right.get(j).evaluate(context, req);
                Object result = context.getComparator().compare(leftVal, rightVal, ComparisonOperator.NOT_DISTINCT_FROM);
                if (result == null) {
                    hadUnknown = true;
                } else if (!(Boolean) result) {
                    return false;
                }
            }

            return hadUnknown ? null : true;
        } else {
            return false;
        }
    }

    /**
     * Same row test with EQUAL: every position must be equal for true; e.g. (1, 2) against (1, 3)
     * is false at the second position, and against (1, x) it is null when the comparison with x is
     * unknown.
     */
    private Object matchesRow(EvalContext context, RowSet req, Object[] leftVals, List<ExpressionNode> right) throws Exception {
        if (right != null && right.size() == leftVals.length) {
            boolean hadUnknown = false;

            for (int j = 0; j < leftVals.length; j++) {
                Object leftVal = leftVals[j];
                Object rightVal = right.get(j).evaluate(context, req);
                Object result = context.getComparator().compare(leftVal, rightVal, ComparisonOperator.EQUAL);
                if (result == null) {
                    hadUnknown = true;
                } else if (!(Boolean) result) {
                    return false;
                }
            }

            return hadUnknown ? null : true;
        } else {
            return false;
        }
    }
}

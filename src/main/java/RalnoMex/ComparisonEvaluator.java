/*
 * Evaluates comparison operators on two operand objects and returns Boolean or null. compare
 * dispatches on the operator. Most comparisons call typeCode, which picks one comparison domain
 * from both operands in a fixed precedence, and then convert both sides through the ValueConverter
 * built from the query node. A null operand makes equality and ordering return null, which
 * NOT_EQUAL, IN and NOT IN pass on, while IS and the DISTINCT FROM forms compare null like any
 * other value.
 */
package RalnoMex;

import java.math.BigDecimal;

/**
 * Evaluates comparison operators on string, numeric and reference values.
 */
public final class ComparisonEvaluator implements ComparisonHandler
{
    /**
     * Converts operands to strings, numbers, booleans and references; each conversion call passes
     * the default to use.
     */
    private final ValueConverter helper;

    public ComparisonEvaluator(QueryNode node)
    {
        helper = new ValueConverter(node);
    }

    @Override
    public Object compare(final Object left, final Object right, final ComparisonOperator op) throws Exception
    {
        switch (op)
        {
            case EQUAL:
                return equal(left, right);
            case IS:
                return isValue(left, right);
            case IS_NOT:
                return !isValue(left, right);
            case CONTAINS:
                return contains(left, right);
            case DISTINCT_FROM:
                return distinctFrom(left, right);
            case IN:
                return inList(left, right);
            case NOT_DISTINCT_FROM:
                return notDistinctFrom(left, right);
            case LIKE:
                return like(left, right);
            case NOT_IN:
                return notIn(left, right);
            case NOT_EQUAL:
            {
                // Negates equality but keeps null, so a null operand gives null rather than true.
                Object val = equal(left, right);

                if (val == null)
                    return val;

                return !((Boolean)val);
            }

            case SMALLER:
                return lessThan(left, right, false);
            case SMALLER_EQUAL:
                return lessThan(left, right, true);

            case BIGGER:
                return greaterThan(left, right, false);
            case BIGGER_EQUAL:
                return greaterThan(left, right, true);
        }

        // Operators not handled by the switch evaluate to false.
        return false;
    }

    private int typeCode(final Object left, final Object right)
    {
        // The order of checks matters. A Boolean on either side selects code 2 (compared as
        // longs), even against a string or a reference. A kind-1 ValueRef beats any other ValueRef
        // (5 over 4). Then BigDecimal gives 6, Double or Float 3, integer types 2, and anything
        // else, such as two Strings, 1. Example: Integer 5 with Double 5.0 gives 3, so both sides
        // compare as doubles and are equal.
        if (isBoolean(left) || isBoolean(right))
            return 2;
        if (isSheetRef(left) || isSheetRef(right))
            return 5;
        else if (isRef(left) || isRef(right))
            return 4;
        else if (isDecimal(left) || isDecimal(right))
            return 6;
        else if (isFloating(left) || isFloating(right))
            return 3;
        else if (isUnknownType(left) || isUnknownType(right))
            return 7;
        else if (isIntegral(left) || isIntegral(right))
            return 2;

        return 1;
    }

    private boolean isUnknownType(Object left)
    {
        return false;
    }

    private boolean isIntegral(final Object left)
    {
        return left instanceof Long || left instanceof Integer || left instanceof Short || left instanceof Byte;
    }

    private boolean isFloating(final Object left)
    {
        return left instanceof Double || left instanceof Float;
    }

    private boolean isDecimal(final Object left)
    {
        return left instanceof BigDecimal;
    }

    private boolean isSheetRef(Object left)
    {
        return left instanceof ValueRef && ((ValueRef)left).getKind() == 1;
    }

    private boolean isRef(Object left)
    {
        return left instanceof ValueRef;
    }

    private boolean isBoolean(Object left)
    {
        return left instanceof Boolean;
    }

    private Object equal(final Object left, final Object right) throws Exception
    {
        // Any null operand makes the result unknown (null), not false.
        if (left == null || right == null)
            return null;

        final int typeCode = typeCode(left, right);
        if (typeCode == 1)
        {
            return StringUtils.textEquals(helper.asString(left, ""), helper.asString(right, ""));
        }
        else if (typeCode == 2)
        {
            // numeric types
            return helper.asLong(left, 0L) == helper.asLong(right, 0L);
        }
        else if (typeCode == 6)
        {
            // compareTo ignores scale, so 1.0 and 1.00 as BigDecimal count as equal.
            return helper.asDecimal(left, new BigDecimal(0)).compareTo(helper.asDecimal(right, new BigDecimal(0))) == 0;
        }
        else if (typeCode == 7) //Unknown type
        {
            return 0;
        }
        else if (typeCode == 3)
        {
            // double
            return helper.asDouble(left, 0.0) == helper.asDouble(right, 0.0);
        }
        else if (typeCode == 5)
        {
            // Both sides go through the sheet-reference conversion; if either conversion yields
            // null the result is false, not null.
            final ValueRef leftRef = helper.asSheetRef(left, null);
            final ValueRef rightRef = helper.asSheetRef(right, null);
            if (leftRef == null || rightRef == null)
                return false;

            return leftRef.toLong() == rightRef.toLong();
        }
        else if (typeCode == 4)
        {
            final ValueRef leftRef = helper.asRef(left, (ValueRef) null);
            final ValueRef rightRef = helper.asRef(right, (ValueRef) null);
            if (leftRef == null || rightRef == null)
                return false;

            return leftRef.toLong() == rightRef.toLong();
        }
        else
        {
            // reference comparison
            return left == right;
        }
    }

    private Object greaterThan(final Object left, final Object right, final boolean orEqual) throws Exception
    {
        if (left == null || right == null)
            return null;

        final int typeCode = typeCode(left, right);
        // Strings order lexically by char value. Example: "10" compared with "9" is smaller, so
        // "10" > "9" is false.
        if (typeCode == 1)
        {
            // string types
            final String leftString = helper.asString(left, "");
            final String rightString = helper.asString(right, "");
            return orEqual ? leftString.compareTo(rightString) >= 0 : leftString.compareTo(rightString) > 0;
        }
        else if (typeCode == 2)
        {
            // numeric types
            final long leftLong = helper.asLong(left, 0L);
            final long rightLong = helper.asLong(right, 0L);
            return orEqual ? leftLong >= rightLong : leftLong > rightLong;
        }
        else if (typeCode == 6)
        {
            final BigDecimal leftDecimal = helper.asDecimal(left, new BigDecimal(0));
            final BigDecimal rightDecimal = helper.asDecimal(right, new BigDecimal(0));
            return orEqual ? leftDecimal.compareTo(rightDecimal) >= 0 : leftDecimal.compareTo(rightDecimal) > 0;
        }
        else if (typeCode == 7) //Unknown type
        {
            return 0;
        }
        else if (typeCode == 3)
        {
            // double
            final double leftDouble = helper.asDouble(left, 0.0);
            final double rightDouble = helper.asDouble(right, 0.0);
            return orEqual ? leftDouble >= rightDouble : leftDouble > rightDouble;
        }
        else if (typeCode == 4 || typeCode == 5)
        {
            // Both reference codes share this branch; only the converter depends on the code, and
            // the values are then ordered by toLong.
            final ValueRef leftRef = typeCode == 4 ? helper.asRef(left, (ValueRef) null) : helper.asSheetRef(left, null);
            final ValueRef rightRef = typeCode == 4 ? helper.asRef(right, (ValueRef) null) : helper.asSheetRef(right, null);

            // reference comparison
            if (leftRef == null || rightRef == null)
                return false;
            final long leftLong = leftRef.toLong();
            final long rightLong = rightRef.toLong();
            return orEqual ? leftLong >= rightLong : leftLong > rightLong;
        }
        return false;
    }

    /**
     * Mirrors greaterThan with the comparisons reversed and follows the same null and type-code
     * rules.
     */
    private Object lessThan(final Object left, final Object right, final boolean orEqual) throws Exception
    {
        if (left == null || right == null)
            return null;

        final int typeCode = typeCode(left, right);
        if (typeCode == 1)
        {
            // string types
            final String leftString = helper.asString(left, "");
            final String rightString = helper.asString(right, "");
            return orEqual ? leftString.compareTo(rightString) <= 0 : leftString.compareTo(rightString) < 0;
        }
        else if (typeCode == 2)
        {
            // numeric types
            final long leftLong = helper.asLong(left, 0L);
            final long rightLong = helper.asLong(right, 0L);
            return orEqual ? leftLong <= rightLong : leftLong < rightLong;
        }
        else if (typeCode == 6)
        {
            final BigDecimal leftDecimal = helper.asDecimal(left, new BigDecimal(0));
            final BigDecimal rightDecimal = helper.asDecimal(right, new BigDecimal(0));
            return orEqual ? leftDecimal.compareTo(rightDecimal) <= 0 : leftDecimal.compareTo(rightDecimal) < 0;
        }
        else if (typeCode == 7) //Unknown type
        {
            return 0;
        }
        else if (typeCode == 3)
        {
            // double
            final double leftDouble = helper.asDouble(left, 0.0);
            final double rightDouble = helper.asDouble(right, 0.0);
            return orEqual ? leftDouble <= rightDouble : leftDouble < rightDouble;
        }
        else if (typeCode == 4 || typeCode == 5)
        {
            // reference comparison
            final ValueRef leftRef = typeCode == 4 ? helper.asRef(left, (ValueRef) null) : helper.asSheetRef(left, null);
            final ValueRef rightRef = typeCode == 4 ? helper.asRef(right, (ValueRef) null) : helper.asSheetRef(right, null);

            if (leftRef == null || rightRef == null)
                return false;

            final long leftLong = leftRef.toLong();
            final long rightLong = rightRef.toLong();
            return orEqual ? leftLong <= rightLong : leftLong < rightLong;
        }

        return false;
    }

    private boolean contains(final Object left, final Object right) throws Exception
    {
        // Only applies when neither operand is a Boolean, number or reference; any other
        // combination yields false.
        final int typeCode = typeCode(left, right);
        if (typeCode == 1)
        {
            return helper.asString(left, "").contains(helper.asString(right, ""));
        }

        return false;
    }

    private boolean like(final Object left, final Object right) throws Exception
    {
        final int typeCode = typeCode(left, right);
        if (typeCode == 1)
        {
            // The right operand is turned into a pattern by StringUtils.likeToPattern and matched
            // against the whole left string by LikeMatcher.
            return LikeMatcher.matches(helper.asString(left, ""), StringUtils.likeToPattern(helper.asString(right, "")));
        }

        return false;
    }

    private Object inList(final Object left, final Object right) throws Exception
    {
        // Uses SQL IN logic. A match returns true at once. If there is no match but some element
        // compared as null, the result is null. Example: 3 IN (1, null) compares 3 with null, gets
        // null, and returns null.
        if (left == null)
            return null;

        boolean sawNull = false;
        Object[] rightValues = null;

        // A right side that is not an Object[] never matches, so the result is false.
        if (right instanceof Object[])
            rightValues = (Object[])right;
        else
            return false;

        for (Object rightValue : rightValues)
        {
            Object val = equal(left, rightValue);

            if (val == null)
                sawNull = true;
            else if ((Boolean)val)
                return true;
        }

        if (sawNull)
            return null;

        return false;
    }

    private Object notIn(final Object left, final Object right) throws Exception
    {
        if (left == null)
            return null;

        boolean sawNull = false;
        Object[] rightValues = null;

        // The mirror of inList, so a right side that is not an array yields true.
        if (right instanceof Object[])
            rightValues = (Object[])right;
        else
            return true;

        for (Object rightValue : rightValues)
        {
            Object val = equal(left, rightValue);

            if (val == null)
                sawNull = true;
            else if ((Boolean)val)
                return false;
        }

        if (sawNull)
            return null;

        return true;
    }

    private boolean isValue(final Object left, final Object right) throws Exception
    {
        // IS NULL tests for a null left side. IS TRUE and IS FALSE convert both sides to boolean,
        // with false as the default. Any other right value gives false, so IS_NOT then gives true.
        if (right == null)
        {
            return left == null;
        }
        else if (right instanceof Boolean)
        {
            return helper.asBoolean(left, false) == helper.asBoolean(right, false);
        }

        return false;
    }

    private Object distinctFrom(final Object left, final Object right) throws Exception
    {
        // Null-safe inequality: two nulls are not distinct, and exactly one null is distinct.
        if (left == null && right == null)
            return false;
        else if (left == null || right == null)
            return true;

        Object val = equal(left, right);

        // A non-Boolean result from equal is passed through unchanged.
        if (val instanceof Boolean)
            return !(Boolean)val;

        return val;
    }

    private Object notDistinctFrom(final Object left, final Object right) throws Exception
    {
        // Null-safe equality: two nulls are equal, one null is not, and otherwise the result of
        // equal is used.
        if (left == null && right == null)
            return true;
        else if (left == null || right == null)
            return false;

        return equal(left, right);
    }
}

/*
 * Registers under the name SUM and returns its first argument unchanged, or null when no arguments
 * are given.
 */
package RalnoMex;

public class SumFunction extends SpecialFunction {

    public SumFunction(boolean forPreAgg) {
        super("SUM", -99, forPreAgg);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        if (args == null || args.length <= 0)
            return null;
        return args[0];
    }
}

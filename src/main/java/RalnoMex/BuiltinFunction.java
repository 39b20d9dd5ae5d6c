/*
 * Base for scalar SQL functions whose name, result type and argument-count bounds are fixed at
 * construction; a subclass adds only the evaluation, and callers read these values through the
 * SqlFunction accessors.
 */
package RalnoMex;

abstract class BuiltinFunction implements SqlFunction {
    private final String name;
    private final int resultType;
    private final int minArgs;
    private final int maxArgs;

    public BuiltinFunction(String name, int resultType, int minArgs, int maxArgs) {
        this.name = name;
        this.resultType = resultType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * The argument data is ignored, so the result type is the constant given to the constructor
     * whatever the inputs.
     */
    @Override
    public int getResultType(Object[] data) {
        return this.resultType;
    }

    @Override
    public int getMaxArgs() {
        return this.maxArgs;
    }

    @Override
    public int getMinArgs() {
        return this.minArgs;
    }

    /**
     * Every subclass is reported as scalar, never aggregate or windowed, unless it overrides all
     * three methods.
     */
    @Override
    public boolean isAggregate() {
        return false;
    }

    @Override
    public boolean isWindowed() {
        return false;
    }

    @Override
    public boolean isScalar() {
        return true;
    }
}

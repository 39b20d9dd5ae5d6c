package RalnoMex;

abstract class BuiltinFunction implements SqlFunction {
    private final String name;
    private final int arity;
    private final int minArgs;
    private final int maxArgs;

    public BuiltinFunction(String name, int arity, int minArgs, int maxArgs) {
        this.name = name;
        this.arity = arity;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getArity(Object[] data) {
        return this.arity;
    }

    @Override
    public int getMaxArgs() {
        return this.maxArgs;
    }

    @Override
    public int getMinArgs() {
        return this.minArgs;
    }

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

package RalnoMex;

public class NamedValue extends BaseValue {
    public NamedValue(String name, ValueHolder valueHolder) {
        this.name = name;
        value = valueHolder;
    }

    public String name = "";
    public ValueHolder value = null;
    public int index = 0;

    /** Returns a new instance with the same name and value */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new NamedValue(name, value);
    }
}

/*
 * Finds aggregate calls nested inside a function call by walking it with a collector. The
 * collector records every aggregate after the starting expression as a match and every column
 * reference it reaches as a filter. hasNestedMatches reports whether any nested aggregate exists,
 * and collectExpressions returns the column references followed by the nested aggregates. A new
 * collector is built for each call because its lists and depth only accumulate.
 */
package RalnoMex;

public class SelectionResolver extends ExpressionResolverBase {
  public SelectionResolver(Node top) {
    super(top);
  }
  @Override
  protected boolean hasNestedMatches(Node top, FunctionCall exp)
      throws Exception {
    SelectionCollector collector = new SelectionCollector(top);
    collector.collectFrom(exp);
    return !collector.getMatches().isEmpty();
  }
  @Override
  protected ExpressionList<SelectColumn> collectExpressions(Node top, DataType table,
      FunctionCall exp)
      throws Exception {
    SelectionCollector collector = new SelectionCollector(top);
    collector.collectFrom(exp);
    ExpressionList<SelectColumn> matches = collector.getMatches();
    ExpressionList<SelectColumn> filters = collector.getFilters();
    ExpressionList<SelectColumn> result = new ExpressionList<SelectColumn>();
    if (!filters.isEmpty()) {
      result.addAll(filters);
    }
    result.addAll(matches);
    return result;
  }
  class SelectionCollector extends ExpressionVisitor {
    private final ExpressionList<SelectColumn> matches;
    private final ExpressionList<SelectColumn> filters;
    private final Node context;
    /**
     * Counts every expression visited and is never decremented, so it equals 1 only for the
     * starting call.
     */
    private int depth;
    public SelectionCollector(Node context) {
      this.matches = new ExpressionList<SelectColumn>();
      this.filters = new ExpressionList<SelectColumn>();
      this.context = context;
    }
    public void collectFrom(FunctionCall exp) throws Exception {
      this.depth = 0;
      this.visitExpression((SelectColumn)exp);
    }
    public ExpressionList<SelectColumn> getMatches() {
      return this.matches;
    }
    public ExpressionList<SelectColumn> getFilters() {
      return this.filters;
    }
    @Override
    protected boolean acceptsConditions(ConditionGroup conditions) throws Exception {
      return true;
    }
    @Override
    protected Identifier visitIdentifier(Identifier right)
        throws Exception {
      // QueryNode identifiers are returned without being walked, so nothing inside them is
      // collected.
      if (right instanceof QueryNode) { 
        return right;
      } else {
        return super.visitIdentifier(right);
      }
    }
    @Override
    protected SelectColumn visitExpression(SelectColumn exp)
        throws Exception {
      // For f(sum(x)) with f not an aggregate, f is visited at depth 1 and sum at depth 2, so sum
      // is collected. If the starting call is itself an aggregate, the walk stops there and
      // collects nothing.
      this.depth ++;
      if (exp instanceof Literal) {
        return exp; 
      } else if (exp instanceof FunctionCall) {
        FunctionCall function = (FunctionCall)exp;
        ResultInfo info = FunctionRegistry.lookup(function, this.context);
        if (info != null && info.isAggregate()) {
          // the outermost call is not collected
          if (this.depth > 1) { 
            this.matches.add(exp);
          }
          // The aggregate's arguments are not walked, so columns inside it are not added to
          // filters.
          return exp;
        }
      } else if (exp instanceof ColumnReference) {
        // Column references are collected wherever the walk reaches them outside an aggregate, at
        // any depth.
        this.filters.add(exp);
        return exp;
      }
      return super.visitExpression(exp);
    }
  }
}

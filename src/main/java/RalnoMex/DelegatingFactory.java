/*
 * Plan builder that hands plan creation to its owning function registry, and builds each step with
 * the registry's grouping flag in place of the group argument passed in.
 */
package RalnoMex;

class DelegatingFactory extends PlanBuilder {
  private FunctionRegistry owner;

  public DelegatingFactory(FunctionRegistry owner, QuerySchema schema, ValueMapper mapper) {
    super(schema, mapper);
    this.owner = owner;
  }

  @Override
  protected ExecutionPlan createPlan(QuerySchema model) throws Exception {
    return owner.createPlan(model);
  }

  @Override
  protected PlanStep createStep(Operator operator, QuerySchema schema, boolean group)
      throws Exception {
    return super.createStep(operator, schema, owner.isGrouped());
  }
}

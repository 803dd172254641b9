package SelteVia;

public abstract class AbstractHandler extends Identifier implements NodeHandler {
  public abstract boolean isReady();

  public abstract void start() throws Exception;

  /**
   * No state is copied from source.
   */
  @Override
  protected void copyFrom(Identifier source) {
  }

  @Override
  public abstract void handle(NodeVisitor visitor) throws Exception;

  /**
   * The condition's value when it is known without reading rows: "true" or "false" for = or <>
   * between two literals (DataServiceTask drops a WHERE that is always true), else no value.
   */
  public ConfigValue evaluate() {
    if (this instanceof Comparison && ((Comparison) this).getLeft() instanceof Literal && ((Comparison) this).getRight() instanceof Literal) {
      Comparison comparison = (Comparison) this;
      boolean equal = ((Literal) comparison.getLeft()).getText().equals(((Literal) comparison.getRight()).getText());
      if (comparison.getOperator() == CompareOperator.EQUAL || comparison.getOperator() == CompareOperator.NOT_EQUAL)
        return new ConfigValue(String.valueOf(equal == (comparison.getOperator() == CompareOperator.EQUAL)), null);
    }
    return new ConfigValue((String) null, null);
  }
}

package SelteVia;

/** A condition in parentheses. */
public class NestedCondition extends ConditionNode {
  private final Identifier inner;

  public NestedCondition(Identifier inner) {
    this.inner = inner;
  }

  public Identifier getInner() {
    return inner;
  }

  @Override
  public Object clone() {
    return new NestedCondition(inner);
  }
}

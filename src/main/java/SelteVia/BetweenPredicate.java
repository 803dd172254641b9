package SelteVia;

/** target BETWEEN lower AND upper (see Predicate), with its NOT flag and mode (SYMMETRIC ...). */
public class BetweenPredicate extends Predicate {
  private final boolean negated;
  private final String mode;

  public BetweenPredicate(Identifier target, boolean negated, String mode, Identifier lowerBound, Identifier upperBound) {
    super(target, lowerBound, upperBound, "BETWEEN");
    this.negated = negated;
    this.mode = mode;
  }

  public Identifier getTarget() {
    return getSubject();
  }

  public boolean isNegated() {
    return negated;
  }

  public String getMode() {
    return mode;
  }

  public Identifier getLowerBound() {
    return getFirstValue();
  }

  public Identifier getUpperBound() {
    return getSecondValue();
  }

  @Override
  public Object clone() {
    return new BetweenPredicate(getSubject(), negated, mode, getFirstValue(), getSecondValue());
  }
}

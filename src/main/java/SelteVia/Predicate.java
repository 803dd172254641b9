package SelteVia;

/** A predicate with two values, e.g. subject BETWEEN first AND second (type "BETWEEN"). */
public class Predicate extends ConditionNode {
  private final Identifier subject;
  private final Identifier firstValue;
  private final Identifier secondValue;
  private final String predicateType;

  public Predicate(Identifier subject, Identifier firstValue, Identifier secondValue, String predicateType) {
    this.subject = subject;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
    this.predicateType = predicateType;
  }

  public Identifier getSubject() {
    return subject;
  }

  public Identifier getFirstValue() {
    return firstValue;
  }

  public Identifier getSecondValue() {
    return secondValue;
  }

  public String getPredicateType() {
    return predicateType;
  }

  @Override
  public Object clone() {
    return new Predicate(subject, firstValue, secondValue, predicateType);
  }
}

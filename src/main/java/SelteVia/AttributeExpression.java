package SelteVia;

/** The expression of an attribute of a keyword that runs as an operation (see ExecutableCall). */
public class AttributeExpression extends Expression {
  public AttributeExpression(String text, RsbElement element) throws IncludeException {
    super(text, element);
  }
}

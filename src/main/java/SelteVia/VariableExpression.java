package SelteVia;

/** An expression that stands for a variable of generated code; it is written as the variable's name. */
public class VariableExpression extends Expression {
  public String variableName;

  public VariableExpression() throws IncludeException {
    super("", null);
  }
}

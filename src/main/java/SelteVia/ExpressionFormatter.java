package SelteVia;

/** Writes an expression of the SQL tree as SQL text, for messages. */
public class ExpressionFormatter {
  private static final ExpressionFormatter instance = new ExpressionFormatter();

  public static ExpressionFormatter getInstance() {
    return instance;
  }

  public String format(Identifier expression) {
    return expression.toString();
  }
}

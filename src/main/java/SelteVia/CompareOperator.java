package SelteVia;

/**
 * The operators of a comparison. CUSTOM stands for an operator written another way (such as !<),
 * whose meaning the comparison holds as its custom operator.
 */
public enum CompareOperator {
  EQUAL("="), NOT_EQUAL("<>"), BIGGER(">"), BIGGER_EQUAL(">="), SMALLER("<"), SMALLER_EQUAL("<="),
  IS("IS"), IS_NOT("IS NOT"), FALSE("NOT LIKE"), LIKE("LIKE"), IN("IN"), CUSTOM("");

  private final String symbol;

  CompareOperator(String symbol) {
    this.symbol = symbol;
  }

  public String getSymbol() {
    return symbol;
  }
}

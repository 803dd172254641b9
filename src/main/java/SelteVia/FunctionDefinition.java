package SelteVia;

/** A SQL function the engine knows: its name, whether the data source evaluates it, and its evaluation. */
public interface FunctionDefinition {
  String getName();

  /** True when the function is sent to the data source instead of being evaluated locally. */
  boolean isServerSide();

  Object evaluate(Object[] args) throws Exception;
}

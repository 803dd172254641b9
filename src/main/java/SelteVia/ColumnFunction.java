package SelteVia;

/** A function computed from the columns of a result row (see ColumnSizeResolver). */
public interface ColumnFunction {
  FunctionCall getCall();

  FunctionDefinition getDefinition();

  /** The value for the row the cursor stands on. */
  Object evaluate(Object cursor) throws Exception;
}

package SelteVia;

/** Thrown undeclared when a required argument is null; NullInputException and NullArgumentException are this error too. */
public class ArgumentNullException extends IllegalArgumentException {
  public ArgumentNullException(String argument) {
    super("Value cannot be null: " + argument);
  }
}

package SelteVia;

/** The null-argument error (see ArgumentNullException) under the name this part gives it. */
public class NullInputException extends ArgumentNullException {
  public NullInputException(String argument) {
    super(argument);
  }
}

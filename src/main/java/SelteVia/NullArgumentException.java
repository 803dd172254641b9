package SelteVia;

/** The null-argument error (see ArgumentNullException) under the name this part gives it. */
public class NullArgumentException extends ArgumentNullException {
  public NullArgumentException(String argument) {
    super(argument);
  }
}

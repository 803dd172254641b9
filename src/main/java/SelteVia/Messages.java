package SelteVia;

/** The remoting daemon's messages (see ErrorFactory). */
public class Messages extends ErrorFactory {
  public static final String MISSING_PARAMETER_NAME = localize("A parameter name is required.");
  public static final String MISSING_CONSTRAINT_FIRST = localize("A user name is required.");
  public static final String MISSING_CONSTRAINT_SECOND = localize("A password is required.");

  public static String duplicateParameter(String name) {
    return localize("The parameter [{0}] already exists.", name);
  }

  public static String constraintFailed(String name) {
    return localize("Login failed for user [{0}].", name);
  }

  /** A function name that is not a built-in (ColumnListStatement). */
  public static String unknownFunction(String name) {
    return localize("The function {0} is not known.", name);
  }
}

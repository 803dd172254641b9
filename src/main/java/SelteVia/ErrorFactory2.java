package SelteVia;

/** The package's message and error factory (see ErrorFactory) under the name this part uses. */
public class ErrorFactory2 extends ErrorFactory {
}

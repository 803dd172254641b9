package SelteVia;

/** The SQL parser's messages (see ErrorFactory). */
public class Localizer extends ErrorFactory {
}

package SelteVia;

/** Base of the value formatters that work on the first value of an attribute. */
public abstract class BaseFormatter implements Formatter {
}

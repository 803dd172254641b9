package SelteVia;

/** Another name of the SQL-style function base. */
public abstract class StringFunctionBase extends ScalarFunction {
}

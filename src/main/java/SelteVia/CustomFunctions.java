package SelteVia;

/** The SQL functions a connection offers besides the built-in ones (see FunctionRegistry). */
public interface CustomFunctions {
}

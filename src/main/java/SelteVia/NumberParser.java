package SelteVia;

/** The package's number parsing helpers (see StringUtil2) under the name SessionVariables uses. */
public class NumberParser extends StringUtil2 {
}

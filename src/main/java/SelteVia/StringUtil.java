package SelteVia;

/** The package's string and byte helpers (see StringUtil2) under the name this part uses. */
public class StringUtil extends StringUtil2 {
}

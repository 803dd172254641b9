package SelteVia;

/** Another name of the string helpers (StringUtil2). */
public class TextUtils extends StringUtil2 {
}

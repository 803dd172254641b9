package SelteVia;

/** Type name helpers of the cache metadata: the string helpers under the name QueryCache uses. */
public class TypeNames extends StringUtil2 {
}

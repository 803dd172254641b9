package SelteVia;

/**
 * Holds a pair of strings.
 */
class StringPair {
	public String first;
	public String second;

}

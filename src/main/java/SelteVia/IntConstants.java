package SelteVia;

/**
 * IntConstants is a class full of integer constants.
 */
class IntConstants {
	static final int VALUE_ZERO = 0;
	static final int VALUE_ONE = 1;
}

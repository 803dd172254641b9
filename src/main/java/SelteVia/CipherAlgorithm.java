package SelteVia;

/** Base of the block-function classes that hold no state of their own. */
public abstract class CipherAlgorithm {
}

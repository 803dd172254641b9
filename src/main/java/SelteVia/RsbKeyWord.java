package SelteVia;

/** Base of the compiled keyword classes. */
public class RsbKeyWord {
}

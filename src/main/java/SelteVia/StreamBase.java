package SelteVia;

/**
 * Base of the zip entry stream types; it has no members of its own.
 */
public class StreamBase {
}

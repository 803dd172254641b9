package SelteVia;

/** The digest helpers (see DigestUtil) under the name the keyed hashes give them. */
public class Digests extends DigestUtil {
}

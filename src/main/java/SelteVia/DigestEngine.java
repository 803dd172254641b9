package SelteVia;

/** The hash-algorithm base (see Digest) under the name the keyed hashes give it. */
public abstract class DigestEngine extends Digest {
}

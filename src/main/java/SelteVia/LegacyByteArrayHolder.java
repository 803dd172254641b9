package SelteVia;

/** The keyed-hash base (see DataObject, ByteArrayHolder) under the name the legacy PBKDF2 code gives it. */
public abstract class LegacyByteArrayHolder extends DigestEngine {
}

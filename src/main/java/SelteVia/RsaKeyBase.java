package SelteVia;

/** The RSA key base (see RsaKeyData) under the name its parts use. */
abstract class RsaKeyBase extends DhKeyBase {
}

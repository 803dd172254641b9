package SelteVia;

/** The keyed-hash helpers (see HmacSupport) under the name the legacy PBKDF2 code gives them. */
class LegacyHmacSupport extends HmacSupport {
}

package SelteVia;

/** The DER writer (see ResultWriter) under the name its part uses. */
class DerEncoder extends ResultWriter {
}

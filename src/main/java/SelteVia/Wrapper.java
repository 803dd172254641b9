package SelteVia;

/** The base of DefaultWrapper; its callers use no member of it. */
class Wrapper {
}

package SelteVia;

/** The base of FallbackAdapter; its callers use no member of it. */
abstract class AdapterBase {
}

package SelteVia;

/** The base of DefaultCqAdapter; its callers use no member of it. */
abstract class CqBase {
}

package SelteVia;

/** The base of BaseEntryHandler; its callers use no member of it. */
abstract class AbstractEntryHandler {
}

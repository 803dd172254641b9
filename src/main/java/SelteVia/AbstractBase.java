package SelteVia;

/** The base of AbstractBaseImpl; its callers use no member of it. */
abstract class AbstractBase {
}

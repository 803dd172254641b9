package SelteVia;

/** Base of the small record types; it gives them no behaviour of its own. */
public abstract class RecordBase {
}

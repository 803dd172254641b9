package SelteVia;

/** An entry of an IndexedCursor. */
public interface IndexedEntry {
}

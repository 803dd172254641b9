package SelteVia;

/** One entry of an indexed cursor (see IndexedCursor). */
public class IndexedEntry {
}

package SelteVia;

/** A listener or filter handed to a cursor (see AbstractCursor.registerListener, AbstractRowCursor.setFilter). */
public interface Visitor2 {
}

package SelteVia;

/** A part made of parts (see CompositeHandler). */
public interface Composite {
}

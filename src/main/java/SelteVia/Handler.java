package SelteVia;

/** A handler (see CompositeHandler). */
public interface Handler {
}

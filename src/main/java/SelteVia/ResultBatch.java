package SelteVia;

/** A batch of results passed along a chain of visitors. */
public interface ResultBatch<R, P> {
}

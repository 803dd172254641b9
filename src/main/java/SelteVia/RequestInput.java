package SelteVia;

/** The caller side of a script request: where its rows go (see ExecutionContext). */
public interface RequestInput {
}

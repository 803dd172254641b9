package SelteVia;

/** A keyword that takes part of its body from its children: parseChild sees each child as it is attached. */
public interface Renderable {
  void parseChild(RsbElement child) throws IncludeException;
}

package SelteVia;

/** A value a ValueResolver found for a code and index. */
public interface ResolvedValue {
  Object getValue();
}

package SelteVia;

/** A node of the parsed SQL tree that can be copied. */
public interface SqlNode extends Cloneable {
  Object clone();
}

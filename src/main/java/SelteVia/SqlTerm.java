package SelteVia;

/** A part of a statement that is neither an expression nor a table (the rewriters pass it through). */
public abstract class SqlTerm implements SqlNode {
  @Override
  public abstract Object clone();
}

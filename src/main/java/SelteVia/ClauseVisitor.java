package SelteVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of a visitor of one SELECT level (see ClauseResolver): the statement it resolves, the
 * visitor of the level inside it, and the function registry.
 */
public abstract class ClauseVisitor<P> {
  private final P parent;
  private final AbstractResource resource;
  private final ClauseVisitor<P> inner;
  private final List<Visitor<P>> children = new ArrayList<Visitor<P>>();
  private final FunctionRegistry functions = new FunctionRegistry();

  protected ClauseVisitor(P parent, AbstractResource resource, ClauseVisitor<P> inner) {
    this.parent = parent;
    this.resource = resource;
    this.inner = inner;
  }

  protected void initialize() {
    resetIndex(children);
  }

  protected void resetIndex(List<Visitor<P>> children) {
    children.clear();
  }

  protected List<Visitor<P>> getChildVisitors() {
    return children;
  }

  /** 0 for the innermost level, one more for each level around it. */
  protected int getCurrentLevel() {
    return inner == null ? 0 : inner.getCurrentLevel() + 1;
  }

  protected AbstractResource getResource() {
    return resource;
  }

  protected FunctionRegistry getFunctionRegistry() {
    return functions;
  }

  protected ClauseVisitor<P> getInnerVisitor() {
    return inner;
  }

  /** Resolves the columns of every clause against the tables; returns the tables in join order. */
  protected abstract ArrayList<TableRef> resolveSelectColumns(QueryPlan plan) throws Exception;

  /** Binds this level's columns to the inner level's and hands the column groups to the plan. */
  protected abstract void resolveLevel(int level, QueryPlan plan) throws Exception;
}

/*
 * Creates a query result for an identifier, or throws SqlException.
 */
package SelteVia;

public abstract interface ResultFactory
{
  public abstract QueryResult createResult(Identifier id)
    throws SqlException;
}

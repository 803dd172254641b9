/*
 * An abstract statement type that adds no members to StatementBase; subclasses supply all of its
 * behavior.
 */
package SelteVia;

public abstract class BigQueryBaseStatement extends StatementBase
{
}

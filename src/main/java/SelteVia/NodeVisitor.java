/*
 * Visits tree nodes: table references, resources, expressions and handlers; each visit may throw
 * SqlException.
 */
package SelteVia;

public interface NodeVisitor {

    void visitTableRef(TableRef ref) throws SqlException;

    void visitResource(AbstractResource node) throws SqlException;

    void visitExpression(Expression2 node) throws SqlException;

    void visitHandler(AbstractHandler node) throws SqlException;

}

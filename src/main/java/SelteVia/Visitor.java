package SelteVia;

/**
 * A visitor of nodes.
 */
public interface Visitor <P>{
	public <R> void visit(ResultBatch<R,P> node) throws Exception;
	/**
	 * Returns the visitor that follows this one in a chain.
	 */
	public Visitor<P> next();
}

package SelteVia;

/** A named expression that has no column definition. */
public abstract class AbstractNamedNode extends NamedExpression implements ColumnExpr {
	public AbstractNamedNode(String name, ColumnExpr nodes) {
		super(name, nodes);
	}
	/** {@inheritDoc} */
	@Override
	protected ColumnDefinition getColumnDefinition() {
		// Null signals that this node has no column definition of its own.
		return null;
	}
}

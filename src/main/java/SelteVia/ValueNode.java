/*
 * Leaf handler node wrapping result-set information. It reports itself to visitors, is never
 * correlated or ready, offers an empty default value, and clones into a new node that shares the
 * same information object.
 */
package SelteVia;

public final class ValueNode extends AbstractHandler {

	private final ResultSetInfo value;

	public ValueNode(ResultSetInfo value) {
		this.value = value;
	}

	@Override
	public void handle(NodeVisitor visitor) throws Exception {
		visitor.visitHandler(this);
	}

	@Override
	public boolean isCorrelated() {
		return false;
	}

	@Override
	public ValueDescriptor getDefaultValue() {
		return ValueDescriptor.empty();
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public void start() throws Exception {
	}

	public ResultSetInfo getSource() {
		return value;
	}

	@Override
	public Object clone() {
		return new ValueNode(getSource());
	}
}

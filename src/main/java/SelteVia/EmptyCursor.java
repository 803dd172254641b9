package SelteVia;

/** A cursor without columns or rows: the answer to a statement that had nothing to do. */
public class EmptyCursor extends EmptyRowSource {
	public EmptyCursor() {
		super(0);
	}
}

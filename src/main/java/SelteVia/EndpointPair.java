/*
 * Reads two end elements from the reader at End[1] and End[2] under the current path, restores
 * that path, and looks an end up by name, checking the first end before the second.
 */
package SelteVia;

class EndpointPair extends PathElement {

	private EndElement start;
	private EndElement end;

	public EndpointPair(String path, TreeNavigator reader) {
		super(path, reader);

		String base = reader.getPath();
		reader.setPath(base + "/End[1]");
		start = new EndElement(getOwner(), reader);

		reader.setPath(base + "/End[2]");
		end = new EndElement(getOwner(), reader);

		reader.setPath(base);
	}

	public EndElement findEnd(String name) {
		if (TextUtil.sameText(name, start.getName())) {
			return start;
		}

		if (TextUtil.sameText(name, end.getName())) {
			return end;
		}

		return null;
	}
}

/*
 * An association end that reads two End child elements under the reader's current path and lets
 * callers pick one of them by role name.
 */
package SelteVia;

class EndTagPair extends AssociationEnd {
	private AssociationEnd2 endFirst;
	private AssociationEnd2 endSecond;

	public EndTagPair(String tagName, XmlReader reader) {
		super(tagName, reader);

		// Load both ends from their End elements.
		String n = reader.getPath();
		// Each End element is read by pointing the reader's path at it, and the original path is
		// restored afterwards, so the caller's reader position is unchanged.
		reader.setPath(n + "/End[1]");
		endFirst = new AssociationEnd2(getOwner(), reader);
		reader.setPath(n + "/End[2]");
		endSecond = new AssociationEnd2(getOwner(), reader);
		reader.setPath(n);
	}

	
	public AssociationEnd2 findChild(String position)
	{
		// endFirst is checked first, so it wins when both roles match; if neither role matches,
		// the result is null.
		if(StringUtil.matches(position, endFirst.getRole())) {
			return endFirst;
		} else if(StringUtil.matches(position, endSecond.getRole())) {
			return endSecond;
		} else {
			return null;
		}
	}
}

/*
 * Stores strings in a lazily created Vector and tests membership ignoring case. The public name
 * and value fields are not read by either method.
 */
package SelteVia;

import java.util.Vector;

/**
 * A case independent Vector
 *
 */
class IgnoreCaseList {
	
	public String name;
	public String value;
	protected Vector items;
	
	public void add(String item) {
		// The list is created on the first add, so a fresh instance has no items and
		// containsIgnoreCase returns false.
		if (items == null)
			items = new Vector();
		
		items.add(item);
	}

	public boolean containsIgnoreCase(String value) {
		if (items != null && value != null) {
			for (int i = 0; i < items.size(); i++) {
				String item = (String)items.get(i);
				
				// Null entries can be added but never match.
				if (item == null)
					continue;
				
				if (value.equalsIgnoreCase(item))
					return true;
			}
		}
		else
			return false;

		return false;
	}
}

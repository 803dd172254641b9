/*
 * Stores string attributes as named lists of values, keyed by a stored name of the form
 * "localName" or "namespace:localName". Exposed names are parsed by RsbUtils.parseObjectNameOption
 * into a descriptor with namespace, local name, array index and meta flags, using this item's
 * case-sensitivity setting. setAttribute and addValue go through that parsing. replaceValue,
 * putValues and appendValue take stored names directly. getValues can fall back to configured
 * namespace prefixes, and collectMatches finds the stored names that fit a descriptor pattern.
 */
package SelteVia;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class RsbItem {
	/**
	 * Maps each stored name to a Vector of String values. The removal paths in setAttribute and
	 * replaceValue drop a key rather than keep an empty list.
	 */
	private HashMap attributes = new HashMap();
	/**
	 * Created on first use by getSearchPrefixes. While it stays null, getValues does no prefix
	 * fallback.
	 */
	private Vector searchPrefixes = null;
	private boolean caseSensitive = false;

	public RsbItem(boolean isCaseSensitive) {
		caseSensitive = isCaseSensitive;
	}

	/**
	 * Each value list is copied into a new Vector, so changing a list in the copy does not change
	 * the source item; the strings themselves are shared.
	 */
	public static RsbItem copy(RsbItem item) throws CacheException {
		if (item == null) {
			return null;
		}

		RsbItem newItem = new RsbItem(item.isCaseSensitive());

		Enumeration enu = RsbUtils.enumerateKeys(item.attributes);
		String key = null;
		while (enu.hasMoreElements()) {
			key = (String) enu.nextElement();
			Vector vec = new Vector((Vector) item.attributes.get(key));
			newItem.putValues(key, vec);
		}

		return newItem;
	}

	/**
	 * With matching case-sensitivity, each incoming list replaces any list under the same key.
	 * Otherwise every value is set again as key#n, numbered from 1, so the name is parsed under
	 * this item's rules. For example, "a" holding [x, y] becomes "a#1"=x and "a#2"=y. Names that
	 * fail parsing are skipped silently, because errorImpact is true.
	 */
	public void addAll(RsbItem item) throws CacheException {
		if (item == null) {
			return;
		}

		String key;
		Enumeration enu = RsbUtils.enumerateKeys(item.attributes);
		while (enu.hasMoreElements()) {
			key = (String) enu.nextElement();
			Vector vec = new Vector((Vector) item.attributes.get(key));
			if (item.isCaseSensitive() == this.isCaseSensitive()) {
				putValues(key, vec);
			} else {
				for (int i = 0; i < vec.size(); i++) {
					String storedName = key + "#" + (i + 1);
					setAttribute(storedName, (String) vec.elementAt(i), true);
				}
			}
		}
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * Switching to case-sensitive is always allowed; switching to case-insensitive is allowed only
	 * while the item is empty.
	 */
	public void setCaseSensitive(boolean sensitive) throws CacheException {
		if (!sensitive && attributes.size() > 0) {
			throw new CacheException("RSBItem", "An item that already has attributes cannot be changed from case-sensitive to case-insensitive.");
		}
		caseSensitive = sensitive;
	}

	/**
	 * Returns the live map itself, so changes made by callers go straight into this item.
	 */
	public HashMap getAttributes() {
		return attributes;
	}

	public void setAttributes(HashMap value) {
		attributes = value;
	}

	public Vector getSearchPrefixes() {
		if (searchPrefixes == null) {
			searchPrefixes = new Vector();
		}
		return searchPrefixes;
	}

	public void setSearchPrefixes(Vector value) {
		searchPrefixes = value;
	}

	/**
	 * Adds to results every stored name that fits the descriptor, each with an empty value, so
	 * repeated matches collapse into one key. An array descriptor with index -1 expands into one
	 * key per value: "tags" with 3 values gives tags#1, tags#2 and tags#3.
	 */
	public void collectMatches(AttributeDescriptor aStoredAttribute, HashMap results, boolean getMetadata) {
		Enumeration enu = RsbUtils.enumerateKeys(attributes);
		while (enu.hasMoreElements()) {
			boolean matchNamespace = false, matchName = false;
			String exposedName = (String) enu.nextElement();

			// Parse the exposed name of the attribute into its constituent
			// parts.
			String exposedNS = "", exposedLN = "";
			String colons = "NOK";
			// A colon is a namespace separator only when it comes before any '@'. For example,
			// "ns:a@b" splits into ns and "a@b", while "a@b:c" has no namespace and keeps the
			// whole name as its local name.
			int exposedcolonPos = exposedName.indexOf(':');
			if (exposedcolonPos != -1) {
				int exposedOptionPos = exposedName.indexOf('@');
				if (exposedOptionPos >= 0) {
					if (exposedcolonPos > exposedOptionPos) {
						colons = "NOK";
						exposedcolonPos = -1;
					} else {
						colons = "OK";
					}
				} else {
					colons = "OK";
				}
			}

			if (colons.equals("OK")) {
				exposedNS = exposedName.substring(0, exposedcolonPos);
				exposedLN = exposedName.substring(exposedcolonPos + 1);
			} else {
				exposedLN = exposedName;
			}

			// Match namespace.
			if (aStoredAttribute.namespace != null) {
				// Match the namespace against the pattern of 'storedAttribute'.
				if (WildcardMatcher.matchesPattern(exposedNS, aStoredAttribute.namespace)) {
					matchNamespace = true;
				}
			} else {
				// Match unprefixed item only.
				if (exposedNS.equals("")) {
					matchNamespace = true;
				}
				// Match all possible attributes if wildcard specified for all
				// unprefixed attributes.
				if (SystemFlags.isSet(5)) {
					if (aStoredAttribute.localName.equals("*")) {
						matchNamespace = true;
					}
				}
			}

			// Match name.
			if (aStoredAttribute.localName != null) {
				// Meta descriptors match the local name as a wildcard pattern; all other
				// descriptors need exact equality.
				if (aStoredAttribute.isMeta) {
					if (WildcardMatcher.matchesPattern(exposedLN, aStoredAttribute.localName)) {
						matchName = true;
					}
				} else {
					if (aStoredAttribute.localName.equals(exposedLN)) {
						matchName = true;
					}
				}
			}

			if (matchNamespace && matchName) {
				Vector attribSlots = (Vector) attributes.get(exposedName);

				if (aStoredAttribute.isArray && aStoredAttribute.index == -1) {
					for (int i = 0; i < attribSlots.size(); i++) {
						results.put(exposedName + "#" + (i + 1), "");
					}
				} else {
					results.put(exposedName, "");
				}
			}
		}
	}

	/**
	 * Returns the stored list itself, or null if nothing is found. Prefix fallback applies only to
	 * names without a colon, and the first match in prefix order wins. For example, prefixes [a,
	 * b] and name "x" try "a:x" and then "b:x".
	 */
	public Vector getValues(String name) {
		Vector vec = ((Vector) attributes.get(name));
		if ((vec == null) && (searchPrefixes != null)) {
			if (name.indexOf(':') == -1) {
				for (int i = 0; i < searchPrefixes.size(); i++) {
					String prefix = (String) searchPrefixes.elementAt(i);
					vec = (Vector) attributes.get(prefix + ":" + name);
					if (vec != null) { return vec; }
				}
			}
		}
		return vec;
	}

	/**
	 * When errorImpact is true, invalid or meta names return false instead of throwing. A
	 * non-array name replaces its whole list with the single value, and a null value removes it.
	 * Array names with index -1 append the value; with index k they write position k, counting
	 * from 1.
	 */
	public boolean setAttribute(String exposedName, String value, boolean errorImpact) throws CacheException {
		String storedName = null;
		AttributeDescriptor storedAttribute = RsbUtils.parseObjectNameOption(exposedName, caseSensitive);
		if (storedAttribute == null) {
			if (errorImpact) {
				return false;
			} else {
				throw new CacheException("rsb:item", "Invalid attribute name: '" + exposedName + "'.");
			}
		}
		if (storedAttribute.isMeta) {
			if (errorImpact) {
				return false;
			} else {
				throw new CacheException("rsb:item", "Attribute '" + exposedName
						+ "' is a meta attribute used to find the number of values available. It cannot be set.");
			}
		}
		if (storedAttribute.namespace == null) {
			storedName = storedAttribute.localName;
		} else {
			storedName = storedAttribute.namespace + ":" + storedAttribute.localName;
		}
		if (storedAttribute.isArray) {
			Vector storedValues = ((Vector) attributes.get(storedName));
			if (storedValues == null) {
				// Clearing a value that was never stored reports false and creates nothing.
				if (value == null) { return false; }
				storedValues = new Vector();
			}
			if (value != null) {
				if (storedAttribute.index == -1) {
					storedValues.add(value);
				} else {
					if (storedAttribute.index > 16384) {
						if (errorImpact) {
							return false;
						} else {
							throw new CacheException("rsb:item", "An attribute cannot hold more than 16384 values.");
						}
					}
					// Pads with empty strings until the list holds index entries, then overwrites
					// the last one. For example, an empty list with index 3 becomes ["", "",
					// value].
					for (int i = storedValues.size(); i < storedAttribute.index; i++) {
						storedValues.insertElementAt("", storedValues.size()); // Fill
																				// the
																				// previous
																				// entries.
					}
					storedValues.setElementAt(value, storedAttribute.index - 1);
				}
				attributes.put(storedName, storedValues);
			} else // value == null
			{
				// Null removes only an existing position from 1 to size; with index -1 nothing is
				// removed and the method still returns true.
				if (storedValues.size() >= storedAttribute.index && storedAttribute.index > 0) {
					storedValues.removeElementAt(storedAttribute.index - 1);
					if (storedValues.size() == 0) {
						attributes.remove(storedName);
					}
				}
			}
		} else {
			replaceValue(storedName, value);
		}
		return true;
	}

	public void replaceValue(String storedName, String value) {
		if (value != null) {
			Vector valuesVector = new Vector();
			valuesVector.insertElementAt(value, 0);
			attributes.put(storedName, valuesVector);
		} else {
			attributes.remove(storedName);
		}
	}

	public void putValues(String storedName, Vector values) {
		if (values != null) {
			attributes.put(storedName, values);
		} else {
			attributes.remove(storedName);
		}
	}

	/**
	 * Appends one value to a non-array name's list. Array and meta names are both refused with the
	 * meta-attribute message, and a null value is ignored.
	 */
	public void addValue(String exposedName, String value) throws CacheException {
		if (value == null) { return; }
		String storedName;
		AttributeDescriptor storedAttribute = RsbUtils.parseObjectNameOption(exposedName, caseSensitive);
		if (storedAttribute == null) { throw new CacheException("rsb:item", "Invalid attribute name: '" + exposedName + "'."); }
		if (storedAttribute.isMeta || storedAttribute.isArray) {
			throw new CacheException("rsb:item", "Attribute '" + exposedName
					+ "' is a meta attribute used to find the number of values available. It cannot be set.");
		}
		if (storedAttribute.namespace == null) {
			storedName = storedAttribute.localName;
		} else {
			storedName = storedAttribute.namespace + ":" + storedAttribute.localName;
		}
		Vector storedValues = ((Vector) attributes.get(storedName));
		if (storedValues == null) {
			storedValues = new Vector();
		}
		storedValues.add(value);
		attributes.put(storedName, storedValues);
	}

	/**
	 * Skips name parsing, so storedName is used exactly as given, with no namespace, index or case
	 * handling.
	 */
	public void appendValue(String storedName, String value) {
		if (value != null) {
			Vector rsbValues = (Vector) attributes.get(storedName);
			if (rsbValues == null) {
				rsbValues = new Vector();
			}
			rsbValues.add(value);
			attributes.put(storedName, rsbValues);
		}
	}

	/**
	 * A null list clears every attribute by replacing the map; otherwise only the listed keys go.
	 */
	public void removeAttributes(Vector removeList) throws CacheException {
		if (removeList == null) {
			attributes = new HashMap();
		} else {
			for (int i = 0; i < removeList.size(); i++) {
				attributes.remove(removeList.elementAt(i));
			}
		}
	}

	@Override
	public String toString() {
		// Each attribute becomes one line, such as "name=v1, v2 \r\n", in the key order from
		// RsbUtils.enumerateKeys.
		StringBuffer sb = new StringBuffer();
		Enumeration enu = RsbUtils.enumerateKeys(attributes);
		while (enu.hasMoreElements()) {
			String name = (String) enu.nextElement();
			sb.append(name).append("=");
			Vector vec = getValues(name);
			for (int i = 0; i < vec.size(); i++) {
				sb.append((String) vec.get(i));
				if (i != vec.size() - 1) {
					sb.append(", ");
				}
			}
			sb.append(" \r\n");
		}
		return sb.toString();
	}
}

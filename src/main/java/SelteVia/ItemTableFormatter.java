/*
 * Renders every attribute of a result row's item as one HTML table row, in name order. An
 * attribute with several values gets a nested one-column table, and each value is passed through
 * RsbUtils.escapeXml.
 */
package SelteVia;

import java.util.Arrays;
import java.util.Vector;

/** Table to display the item attributes. */
class ItemTableFormatter implements ItemFormatter {

	/** {@inheritDoc} */
	@Override
	public String format(Settings resultRow, String param[])
			throws SqlException {
		String res = "<table>";
		// The cast assumes the Settings passed in is a ResultRow; any other implementation fails
		// with a ClassCastException.
		ItemSlot info = ((ResultRow)resultRow).getParameters(); 
		Vector v = info.getNames("*", false); 
		String attrs[] = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			attrs[i] = (String)v.elementAt(i);
		}
		Arrays.sort(attrs);
		for (int i = 0; i < attrs.length; i++) {
			String attrValue = "";
			Vector vv = info.getValues(attrs[i], false);
			// Only two or more values take the nested table; a null, empty or single-element list
			// falls back to resolving the attribute by name on the row.
			if ((vv!=null)&&(vv.size()>1)){ 
				attrValue += "<table>";
				for (int j = 0; j < vv.size(); j++) {
					attrValue += "<tr><td>" + RsbUtils.escapeXml((String)vv.elementAt(j)) + "</td></tr>";
				}
				attrValue += "</table>";
			} else {
				attrValue = RsbUtils.escapeXml(resultRow.resolve(attrs[i]));
			}
			res += "<tr><td>"+ attrs[i] +"</td><td>" + attrValue + "</td></tr>";
		}
		res += "</table>";
		return res;
	}

	/** {@inheritDoc} */
	@Override
	public String getInfo(){
		return "<rsb:info title='[item.*]' descr='Formats the attributes of an item as a HTML table.'/>";
	}
}

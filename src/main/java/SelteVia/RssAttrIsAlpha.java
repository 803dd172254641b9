/*
 * A formatter that tests whether an attribute value consists only of letters and returns
 * caller-chosen strings for the two outcomes. getInfo supplies the descriptive markup for its
 * signature and arguments.
 */
package SelteVia;

public class RssAttrIsAlpha extends BaseFormatter implements Formatter
{

	@Override
	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | " + StringUtil2.getName(this) + "([ifalpha][, ifnotalpha])]" + 
				   "' desc='Returns true (or ifalpha) if all characters in the attribute value are alphabetic and there is at least one character, false (or ifnotalpha) otherwise.'>" +
                    "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
					"<input name='ifalpha' desc='The optional value returned if the attribute value is alphabetic.' default= 'true' />" +
					"<input name='ifnotalpha' desc='The optional value returned if the attribute value is not alphabetic.' default= 'false' />" +
					"<output desc='The string true/false or ifalpha/ifnotalpha as described.'/>" +
					"</rsb:info>";

	}

	@Override
	public String format(String attrValue, String[] ifalpha_ifnotalpha) throws SqlException
	{
		String ifalpha = "true";
		String ifnotalpha = "false";
		// Optional arguments override the defaults by position, so a single argument replaces only
		// the alphabetic result. For example, the argument list yes gives yes or false.
		if (ifalpha_ifnotalpha != null && ifalpha_ifnotalpha.length > 0) {
			ifalpha = ifalpha_ifnotalpha[0];
        }
		
		if (ifalpha_ifnotalpha != null && ifalpha_ifnotalpha.length > 1) {
			ifnotalpha = ifalpha_ifnotalpha[1];
        }
		// A null or empty value counts as not alphabetic, so an empty string returns ifnotalpha.
		if (StringUtil2.isNullOrEmpty(attrValue)) {
			return ifnotalpha;
		}
       
        for (int i = 0; i < attrValue.length(); i++) {
        	// Character.isLetter accepts letters of any script, so Ab and accented words pass.
        	// Values such as a1 or a b return ifnotalpha at the first character that is not a
        	// letter.
        	if (!Character.isLetter(attrValue.charAt(i))) {
				return ifnotalpha;
			}
        }
		
		return ifalpha;
	}

}

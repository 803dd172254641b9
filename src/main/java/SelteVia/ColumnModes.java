/*
 * Parses comma-separated column mode attributes into one bit set that holds three groups: read
 * modes in bits 16–23, update modes in bits 8–15 and insert modes in bits 0–7. parseNullModes and
 * parseEmptyModes choose the defaults for each group. parseModes ORs in every named mode through
 * addModes and addMode, then checks each group with countBits. It fills an empty group from the
 * defaults and rejects a group with more than one bit. The private getters shift a group down for
 * these checks, while the name getters mask it in place so the bit matches a key in the reverse
 * table.
 */
package SelteVia;

import java.util.Hashtable;

class ColumnModes {
	public static final String UPDATE_TO_NULL_KEY = "UPDATETONULL";
	public static final String UPDATE_TO_EMPTY_KEY = "UPDATETOEMPTY";
	public static final String IGNORE_IN_UPDATE_KEY = "IGNOREINUPDATE";
	public static final String INSERT_AS_NULL_KEY = "INSERTASNULL";
	public static final String INSERT_AS_EMPTY_KEY = "INSERTASEMPTY";
	public static final String IGNORE_IN_INSERT_KEY = "IGNOREININSERT";
	public static final String READ_AS_NULL_KEY = "READASNULL";
	public static final String READ_AS_EMPTY_KEY = "READASEMPTY";
	
	/**
	 * Name-to-bit table keyed by upper-case names; addMode upper-cases its input before looking it
	 * up, so "ReadAsNull" matches READASNULL.
	 */
	private static final Hashtable<String, Integer> modeValues = new Hashtable<String, Integer>();
	/**
	 * Inverse table used by the get*ModeName methods; its keys are unshifted single bits.
	 */
	private static final Hashtable<Integer, String> modeNames = new Hashtable<Integer, String>();
	/**
	 * 0x010101 combines the READASNULL, UPDATETONULL and INSERTASNULL bits, and EMPTY_DEFAULTS
	 * does the same with the EMPTY bits; these shared instances are returned for a blank
	 * attribute.
	 */
	public static final ColumnModes NULL_DEFAULTS = new ColumnModes(0x010101);
	public static final ColumnModes EMPTY_DEFAULTS = new ColumnModes(0x020202);
	
	int flags;
	
	static {
		modeValues.put(READ_AS_NULL_KEY, 0x010000);
		modeValues.put(READ_AS_EMPTY_KEY, 0x020000);
		modeValues.put(UPDATE_TO_NULL_KEY, 0x000100);
		modeValues.put(UPDATE_TO_EMPTY_KEY, 0x000200);
		modeValues.put(IGNORE_IN_UPDATE_KEY, 0x000400);
		modeValues.put(INSERT_AS_NULL_KEY, 0x000001);
		modeValues.put(INSERT_AS_EMPTY_KEY, 0x000002);
		modeValues.put(IGNORE_IN_INSERT_KEY, 0x000004);
		modeNames.put(0x010000, READ_AS_NULL_KEY);
		modeNames.put(0x020000, READ_AS_EMPTY_KEY);
		modeNames.put(0x000100, UPDATE_TO_NULL_KEY);
		modeNames.put(0x000200, UPDATE_TO_EMPTY_KEY);
		modeNames.put(0x000400, IGNORE_IN_UPDATE_KEY);
		modeNames.put(0x000001, INSERT_AS_NULL_KEY);
		modeNames.put(0x000002, INSERT_AS_EMPTY_KEY);
		modeNames.put(0x000004, IGNORE_IN_INSERT_KEY);
	}
	
	private ColumnModes(int ms) {
		flags = ms;
	}
	
	/**
	 * A null or empty attribute returns the shared EMPTY_DEFAULTS; otherwise the EMPTY bits fill
	 * any group the attribute leaves unset.
	 */
	public static ColumnModes parseEmptyModes(String attrValue) throws Exception {		
		if (attrValue != null && attrValue.length() > 0) {
			int[] defaultModes = {modeValues.get(READ_AS_EMPTY_KEY), modeValues.get(UPDATE_TO_EMPTY_KEY), modeValues.get(INSERT_AS_EMPTY_KEY)};
			return parseModes(attrValue, defaultModes);
		}
		return EMPTY_DEFAULTS;
	}
	
	public static ColumnModes parseNullModes(String attrValue) throws Exception {
		if (attrValue != null && attrValue.length() > 0) {
			int[] defaultModes = {modeValues.get(READ_AS_NULL_KEY), modeValues.get(UPDATE_TO_NULL_KEY), modeValues.get(INSERT_AS_NULL_KEY)};
			return parseModes(attrValue, defaultModes);
		}
		return NULL_DEFAULTS;
	}

	private static ColumnModes parseModes(String attrValue, int[] defaultModes) throws Exception {		
		// Starts with no bits set, so a zero group below means the attribute named nothing for it.
		ColumnModes cm = new ColumnModes(0x000000);
		
		cm.addModes(attrValue);
		
		//Check read mode. Set default if none set.
		int value = cm.getReadMode();
		// Example: parseNullModes("InsertAsEmpty") leaves read and update at 0, so both take the
		// NULL defaults and the result is 0x010102.
		if (value == 0)
			cm.flags |= defaultModes[0];
		else if (countBits(value) > 1)
			throw ErrorFactory2.create("ConnectionException", "Only one value can be specified. Possible values are ReadAsNull and ReadAsEmpty.", new Object[0]);
		
		//Check update mode.  If none are set, set the default
		value = cm.getUpdateMode();
		// IgnoreInUpdate is a third update bit, so "UpdateToNull,IgnoreInUpdate" gives 0x05 here,
		// which has two bits and throws.
		if (value == 0)
			cm.flags |= defaultModes[1];
		else if (countBits(value) > 1)
			throw ErrorFactory2.create("ConnectionException", "Only one value can be specified. Possible values are UpdateToNull, UpdateToEmpty, and IgnoreInUpdate.", new Object[0]);
		
		//Check insert mode.  If none are set, set the default
		value = cm.getInsertMode();
		if (value == 0)
			cm.flags |= defaultModes[2];
		else if (countBits(value) > 1)
			throw ErrorFactory2.create("ConnectionException", "Only one value can be specified. Possible values are InsertAsNull, InsertAsEmpty, and IgnoreInInsert.", new Object[0]);
		
		return cm;
	}

	/**
	 * Counts set bits by clearing the lowest one on each pass: 0x05 becomes 0x04 and then 0,
	 * giving 2.
	 */
	private static int countBits(int n) { 
	    int count = 0; 
	    while (n != 0) { 
	        count++; 
	        n &= (n - 1) ; 
	    } 
	    return count; 
	}
	
	public void addModes(String attrValue) throws Exception {
		String[] ms = StringUtil2.split(attrValue, true, ',');
		for (String m : ms)
			addMode(m);
	}
	
	/**
	 * Unknown names throw with the caller's original spelling; repeating a known name leaves flags
	 * unchanged because ORing the same bit again has no effect.
	 */
	private void addMode(String mode) throws Exception {
		String upperMode = mode.toUpperCase();
		if (!modeValues.containsKey(upperMode))
			throw ErrorFactory2.create("ConnectionException", "Unknown mode encountered: [{0}]", new Object[] {mode});
		flags |= modeValues.get(upperMode);
	}
	
	private int getReadMode() {
		return (flags >> 16) & 0xFF;
	}
	
	private int getUpdateMode() {
		return (flags >> 8) & 0xFF;
	}
	
	private int getInsertMode() {
		return flags & 0xFF;
	}
	
	/**
	 * Masks the group in place so its single bit matches a modeNames key; if the group holds zero
	 * bits or several, the lookup returns null.
	 */
	public String getReadModeName() {
		return modeNames.get(flags & 0xFF0000);
	}
	
	public String getUpdateModeName() {
		return modeNames.get(flags & 0xFF00);
	}
	
	public String getInsertModeName() {
		return modeNames.get(flags & 0xFF);		
	}
}

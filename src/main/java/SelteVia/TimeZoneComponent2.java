/*
 * Holds the properties of an iCalendar VTIMEZONE as strings: identifier, last-modified, URL, a
 * standard block and a daylight block, plus the raw text it came from. parse fills them from a
 * tree under /VCALENDAR/VTIMEZONE and toIcal writes them back as property lines. reset sets every
 * field to empty except version, which becomes "2.0". copyOf and isSame work field by field,
 * treating null as a freshly reset instance.
 */
package SelteVia;

public class TimeZoneComponent2 implements Cloneable {
	/**
	 * All fields are non-null after reset; setters and parse store whatever they are given, and
	 * hasData, toIcal and isSame call length or equals on these fields.
	 */
	private String tzid;
	private String version;
	private String lastModified;
	private String url;
	private String standardDtStart;
	private String standardRrule;
	private String standardOffsetFrom;
	private String standardOffsetTo;
	private String standardName;
	private String daylightDtStart;
	private String daylightRrule;
	private String daylightOffsetFrom;
	private String daylightOffsetTo;
	private String daylightName;
	/**
	 * Raw text of the VTIMEZONE node as read by parse.
	 */
	private String sourceText;

	public TimeZoneComponent2() {
		reset();
	}

	/**
	 * Called by the constructor, so a new instance holds empty strings rather than nulls.
	 */
	public void reset() {
		tzid = "";
		version = "2.0";
		lastModified = "";
		url = "";
		standardDtStart = "";
		standardRrule = "";
		standardOffsetFrom = "";
		standardOffsetTo = "";
		standardName = "";
		daylightDtStart = "";
		daylightRrule = "";
		daylightOffsetFrom = "";
		daylightOffsetTo = "";
		daylightName = "";

		sourceText = "";
	}

	/**
	 * True when any field other than version is non-empty; version is left out because reset gives
	 * it a value, so a fresh instance reports no data.
	 */
	boolean hasData() {
		return (tzid.length() > 0
				|| lastModified.length() > 0
				|| url.length() > 0
				|| sourceText.length() > 0
				|| standardDtStart.length() > 0
				|| standardRrule.length() > 0
				|| standardOffsetFrom.length() > 0
				|| standardOffsetTo.length() > 0
				|| standardName.length() > 0
				|| daylightDtStart.length() > 0
				|| daylightRrule.length() > 0
				|| daylightName.length() > 0
				|| daylightOffsetTo.length() > 0
				|| daylightOffsetFrom.length() > 0);
	}

	/**
	 * Returns "" when there is no data. TZID and LAST-MODIFIED are always passed to the writer,
	 * while URL, version and source text are never written.
	 */
	public String toIcal() {
		if (!hasData()) {
			return "";
		}

		TextBuilder textSB = new TextBuilder();
		IcalWriter.appendProperty(textSB, "BEGIN", "VTIMEZONE");
		IcalWriter.appendProperty(textSB, "TZID", tzid);
		IcalWriter.appendProperty(textSB, "LAST-MODIFIED", lastModified);

		// A block is written only if at least one of its five fields is non-empty, and then all
		// five are passed, including empty ones.
		if (standardDtStart.length() > 0
				|| standardRrule.length() > 0
				|| standardOffsetFrom.length() > 0
				|| standardOffsetTo.length() > 0
				|| standardName.length() > 0) {
			IcalWriter.appendProperty(textSB, "BEGIN", "STANDARD");
			IcalWriter.appendProperty(textSB, "DTSTART", standardDtStart);
			IcalWriter.appendProperty(textSB, "RRULE", standardRrule);
			IcalWriter.appendProperty(textSB, "TZOFFSETFROM", standardOffsetFrom);
			IcalWriter.appendProperty(textSB, "TZOFFSETTO", standardOffsetTo);
			IcalWriter.appendProperty(textSB, "TZNAME", standardName);
			IcalWriter.appendProperty(textSB, "END", "STANDARD");
		}

		// Same rule for the daylight block.
		if (daylightDtStart.length() > 0
				|| daylightRrule.length() > 0
				|| daylightOffsetFrom.length() > 0
				|| daylightOffsetTo.length() > 0
				|| daylightName.length() > 0) {
			IcalWriter.appendProperty(textSB, "BEGIN", "DAYLIGHT");
			IcalWriter.appendProperty(textSB, "DTSTART", daylightDtStart);
			IcalWriter.appendProperty(textSB, "RRULE", daylightRrule);
			IcalWriter.appendProperty(textSB, "TZOFFSETFROM", daylightOffsetFrom);
			IcalWriter.appendProperty(textSB, "TZOFFSETTO", daylightOffsetTo);
			IcalWriter.appendProperty(textSB, "TZNAME", daylightName);
			IcalWriter.appendProperty(textSB, "END", "DAYLIGHT");
		}

		IcalWriter.appendProperty(textSB, "END", "VTIMEZONE");
		return textSB.build();
	}

	/**
	 * Leaves every field unchanged when the tree has no VTIMEZONE; otherwise overwrites all fields
	 * but version, and leaves the tree's current path at the VTIMEZONE node.
	 */
	public void parse(TreeNavigator icalTree) throws BitStreamException {
		PropertyReader extractor = new PropertyReader();

		if (!icalTree.hasPath("/VCALENDAR/VTIMEZONE")) {
			return;
		}

		// navigate to VTIMEZONE element
		icalTree.setPath("/VCALENDAR/VTIMEZONE");
		// Read after setting the path, so it is the text of the VTIMEZONE node itself.
		sourceText = icalTree.getText();

		// extract properties
		tzid = extractor.read(icalTree, "/VCALENDAR/VTIMEZONE/TZID");
		lastModified = extractor.read(icalTree, "/VCALENDAR/VTIMEZONE/LAST-MODIFIED");
		url = extractor.read(icalTree, "/VCALENDAR/VTIMEZONE/URL");
		standardDtStart = extractor.read(icalTree, "/VCALENDAR/VTIMEZONE/STANDARD/DTSTART");
		standardRrule = extractor.read(icalTree, "/VCALENDAR/VTIMEZONE/STANDARD/RRULE");
		standardOffsetFrom = extractor.read(icalTree, "/VCALENDAR/VTIMEZONE/STANDARD/TZOFFSETFROM");
		standardOffsetTo = extractor.read(icalTree, "/VCALENDAR/VTIMEZONE/STANDARD/TZOFFSETTO");
		standardName = extractor.read(icalTree, "/VCALENDAR/VTIMEZONE/STANDARD/TZNAME");
		daylightDtStart = extractor.read(icalTree, "/VCALENDAR/VTIMEZONE/DAYLIGHT/DTSTART");
		daylightRrule = extractor.read(icalTree, "/VCALENDAR/VTIMEZONE/DAYLIGHT/RRULE");
		daylightOffsetFrom = extractor.read(icalTree, "/VCALENDAR/VTIMEZONE/DAYLIGHT/TZOFFSETFROM");
		daylightOffsetTo = extractor.read(icalTree, "/VCALENDAR/VTIMEZONE/DAYLIGHT/TZOFFSETTO");
		daylightName = extractor.read(icalTree, "/VCALENDAR/VTIMEZONE/DAYLIGHT/TZNAME");
	}

	/**
	 * Setters store the value as given, including null.
	 */
	public void setTzid(String tzid) {
		this.tzid = tzid;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setStandardDtStart(String standardDtStart) {
		this.standardDtStart = standardDtStart;
	}

	public void setStandardRrule(String standardRrule) {
		this.standardRrule = standardRrule;
	}

	public void setStandardOffsetFrom(String standardOffsetFrom) {
		this.standardOffsetFrom = standardOffsetFrom;
	}

	public void setStandardOffsetTo(String standardOffsetTo) {
		this.standardOffsetTo = standardOffsetTo;
	}

	public void setStandardName(String standardName) {
		this.standardName = standardName;
	}

	public void setDaylightDtStart(String daylightDtStart) {
		this.daylightDtStart = daylightDtStart;
	}

	public void setDaylightRrule(String daylightRrule) {
		this.daylightRrule = daylightRrule;
	}

	public void setDaylightOffsetFrom(String daylightOffsetFrom) {
		this.daylightOffsetFrom = daylightOffsetFrom;
	}

	public void setDaylightOffsetTo(String daylightOffsetTo) {
		this.daylightOffsetTo = daylightOffsetTo;
	}

	public void setDaylightName(String daylightName) {
		this.daylightName = daylightName;
	}

	/**
	 * Getters return the stored strings, empty after reset unless set or parsed.
	 */
	public String getTzid() {
		return tzid;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getUrl() {
		return url;
	}

	public String getStandardDtStart() {
		return standardDtStart;
	}

	public String getStandardRrule() {
		return standardRrule;
	}

	public String getStandardOffsetFrom() {
		return standardOffsetFrom;
	}

	public String getStandardOffsetTo() {
		return standardOffsetTo;
	}

	public String getStandardName() {
		return standardName;
	}

	public String getDaylightDtStart() {
		return daylightDtStart;
	}

	public String getDaylightRrule() {
		return daylightRrule;
	}

	public String getDaylightOffsetFrom() {
		return daylightOffsetFrom;
	}

	public String getDaylightOffsetTo() {
		return daylightOffsetTo;
	}

	public String getDaylightName() {
		return daylightName;
	}

	/**
	 * Shallow copy; every field is a String and cannot be changed in place, so the copy is
	 * independent.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		TimeZoneComponent2 copy = (TimeZoneComponent2) super.clone();
		return copy;
	}

	/**
	 * Null gives null, an object of another type gives a freshly reset instance, and an instance
	 * is copied field by field, version and source text included.
	 */
	public static TimeZoneComponent2 copyOf(Object data) {
		if (data == null) {
			return null;
		}

		TimeZoneComponent2 copy = new TimeZoneComponent2();
		if (data instanceof TimeZoneComponent2) {
			TimeZoneComponent2 source = (TimeZoneComponent2) data;
			copy.tzid = source.tzid;
			copy.version = source.version;
			copy.lastModified = source.lastModified;
			copy.url = source.url;
			copy.standardDtStart = source.standardDtStart;
			copy.standardRrule = source.standardRrule;
			copy.standardOffsetFrom = source.standardOffsetFrom;
			copy.standardOffsetTo = source.standardOffsetTo;
			copy.standardName = source.standardName;
			copy.daylightDtStart = source.daylightDtStart;
			copy.daylightRrule = source.daylightRrule;
			copy.daylightOffsetFrom = source.daylightOffsetFrom;
			copy.daylightOffsetTo = source.daylightOffsetTo;
			copy.daylightName = source.daylightName;
			copy.sourceText = source.sourceText;
		}

		return copy;
	}

	/**
	 * A null argument stands for a freshly reset instance, so isSame(null, new
	 * TimeZoneComponent2()) is true. Any other non-instance argument throws ClassCastException,
	 * and a null field in the first argument throws NullPointerException.
	 */
	public static boolean isSame(Object c1, Object c2) {
		TimeZoneComponent2 first = (c1 == null ? new TimeZoneComponent2() : (TimeZoneComponent2) c1);
		TimeZoneComponent2 second = (c2 == null ? new TimeZoneComponent2() : (TimeZoneComponent2) c2);

		return (first.tzid.equals(second.tzid)
				&& first.version.equals(second.version)
				&& first.lastModified.equals(second.lastModified)
				&& first.url.equals(second.url)
				&& first.standardDtStart.equals(second.standardDtStart)
				&& first.standardRrule.equals(second.standardRrule)
				&& first.standardOffsetFrom.equals(second.standardOffsetFrom)
				&& first.standardOffsetTo.equals(second.standardOffsetTo)
				&& first.standardName.equals(second.standardName)
				&& first.daylightDtStart.equals(second.daylightDtStart)
				&& first.daylightRrule.equals(second.daylightRrule)
				&& first.daylightOffsetFrom.equals(second.daylightOffsetFrom)
				&& first.daylightOffsetTo.equals(second.daylightOffsetTo)
				&& first.daylightName.equals(second.daylightName)
				&& first.sourceText.equals(second.sourceText));
	}
}

/*
 * Holds one iCalendar VTIMEZONE as plain strings: identity fields plus a STANDARD and a DAYLIGHT
 * sub-block. load fills the fields from fixed XML paths and toICalString writes them back through
 * ICalWriter into an ICalBuilder. copyOf, clone and equalsValues copy or compare all fifteen
 * fields. reset defines the empty state that the constructor, copyOf and equalsValues rely on.
 */
package SelteVia;

public class TimeZoneComponent implements Cloneable {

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
	 * Node text of VTIMEZONE captured by load. hasData counts it and equalsValues compares it, but
	 * toICalString never writes it.
	 */
	private String sourceNode;
	
	public TimeZoneComponent() {
		reset();
	}

	/**
	 * Every field becomes empty except version, which becomes "2.0".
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
		sourceNode = "";
	}

	/**
	 * version is left out, so a fresh or reset instance has no data even though version is set.
	 */
	boolean hasData() {
		return (tzid.length() > 0 || lastModified.length() > 0 ||
			url.length() > 0 || sourceNode.length() > 0 ||
			standardDtStart.length() > 0 || standardRrule.length() > 0 ||
			standardOffsetFrom.length() > 0 || standardOffsetTo.length() > 0 ||
			standardName.length() > 0 || daylightDtStart.length() > 0 ||
			daylightRrule.length() > 0 || daylightName.length() > 0 ||
			daylightOffsetTo.length() > 0 || daylightOffsetFrom.length() > 0);
	}

	public String toICalString() {
		// Gives "" when hasData is false. TZID and LAST-MODIFIED are passed even when empty, and
		// url and version are never written. So an instance holding only a url yields the
		// VTIMEZONE BEGIN/END pair with those two properties.
		if (!hasData()) {
			return "";
		}

		ICalBuilder calendar = new ICalBuilder();

		ICalWriter.writeProperty(calendar, "BEGIN", "VTIMEZONE");	
		ICalWriter.writeProperty(calendar, "TZID", tzid);
		ICalWriter.writeProperty(calendar, "LAST-MODIFIED", lastModified);

		// The STANDARD block is written only if one of its five fields is non-empty; DAYLIGHT
		// below follows the same rule.
		if (standardDtStart.length() > 0 || standardRrule.length() > 0 || 
		    standardOffsetFrom.length() > 0 || standardOffsetTo.length() > 0 ||
		    standardName.length() > 0 ) {
			ICalWriter.writeProperty(calendar, "BEGIN", "STANDARD");
			ICalWriter.writeProperty(calendar, "DTSTART", standardDtStart);
			ICalWriter.writeProperty(calendar, "RRULE", standardRrule);
			ICalWriter.writeProperty(calendar, "TZOFFSETFROM", standardOffsetFrom);
			ICalWriter.writeProperty(calendar, "TZOFFSETTO", standardOffsetTo);
			ICalWriter.writeProperty(calendar, "TZNAME", standardName);
			ICalWriter.writeProperty(calendar, "END", "STANDARD");
		}
		
		if ( daylightDtStart.length() > 0 || daylightRrule.length() > 0 || 
		    daylightOffsetFrom.length() > 0 || daylightOffsetTo.length() > 0 || 
		    daylightName.length() > 0 ) {
			ICalWriter.writeProperty(calendar, "BEGIN", "DAYLIGHT");	
			ICalWriter.writeProperty(calendar, "DTSTART", daylightDtStart);
			ICalWriter.writeProperty(calendar, "RRULE", daylightRrule);
			ICalWriter.writeProperty(calendar, "TZOFFSETFROM", daylightOffsetFrom);
			ICalWriter.writeProperty(calendar, "TZOFFSETTO", daylightOffsetTo);
			ICalWriter.writeProperty(calendar, "TZNAME", daylightName);
			ICalWriter.writeProperty(calendar, "END", "DAYLIGHT");
		}
		
		ICalWriter.writeProperty(calendar, "END", "VTIMEZONE");
		return calendar.build();
	}

	/**
	 * When /VCALENDAR/VTIMEZONE is absent nothing is read and every field keeps its earlier value,
	 * since reset is not called here.
	 */
	public void load(XmlReader xml) throws Pop3Exception {
		ICalPropertyReader pop = new ICalPropertyReader();
		if (xml.hasPath("/VCALENDAR/VTIMEZONE")) {
			xml.selectPath("/VCALENDAR/VTIMEZONE");
			sourceNode = xml.getNodeText();
			tzid = pop.readValue(xml, "/VCALENDAR/VTIMEZONE/TZID");
			lastModified = pop.readValue(xml, "/VCALENDAR/VTIMEZONE/LAST-MODIFIED");
			url = pop.readValue(xml, "/VCALENDAR/VTIMEZONE/URL");

			standardDtStart = pop.readValue(xml, "/VCALENDAR/VTIMEZONE/STANDARD/DTSTART");
			standardRrule = pop.readValue(xml, "/VCALENDAR/VTIMEZONE/STANDARD/RRULE");
			standardOffsetFrom = pop.readValue(xml, "/VCALENDAR/VTIMEZONE/STANDARD/TZOFFSETFROM");
			standardOffsetTo = pop.readValue(xml, "/VCALENDAR/VTIMEZONE/STANDARD/TZOFFSETTO");
			standardName = pop.readValue(xml, "/VCALENDAR/VTIMEZONE/STANDARD/TZNAME");

			daylightDtStart = pop.readValue(xml, "/VCALENDAR/VTIMEZONE/DAYLIGHT/DTSTART");
			daylightRrule = pop.readValue(xml, "/VCALENDAR/VTIMEZONE/DAYLIGHT/RRULE");
			daylightOffsetFrom = pop.readValue(xml, "/VCALENDAR/VTIMEZONE/DAYLIGHT/TZOFFSETFROM");
			daylightOffsetTo = pop.readValue(xml, "/VCALENDAR/VTIMEZONE/DAYLIGHT/TZOFFSETTO");
			daylightName = pop.readValue(xml, "/VCALENDAR/VTIMEZONE/DAYLIGHT/TZNAME");
		}
	}

	/**
	 * Setters store the value as given. A null then makes hasData, toICalString or equalsValues
	 * throw when they call length or equals on that field.
	 */
	public void setTzid(String s) {
		tzid = s;
	}

	public void setLastModified(String s) {
		lastModified = s;
	}

	public void setUrl(String s) {
		url = s;
	}

	public void setStandardDtStart(String s) {
		standardDtStart = s;
	}

	public void setStandardRrule(String s) {
		standardRrule = s;
	}

	public void setStandardOffsetFrom(String s) {
		standardOffsetFrom = s;
	}

	public void setStandardOffsetTo(String s) {
		standardOffsetTo = s;
	}

	public void setStandardName(String s) {
		standardName = s;
	}

	public void setDaylightDtStart(String s) {
		daylightDtStart = s;
	}

	public void setDaylightRrule(String s) {
		daylightRrule = s;
	}

	public void setDaylightOffsetFrom(String s) {
		daylightOffsetFrom = s;
	}

	public void setDaylightOffsetTo(String s) {
		daylightOffsetTo = s;
	}

	public void setDaylightName(String s) {
		daylightName = s;
	}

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
	 * Object.clone copies each field reference. Because the class implements Cloneable, no
	 * CloneNotSupportedException arises.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * null gives null and an object of another type gives a fresh reset instance. Otherwise all
	 * fifteen fields are copied, sourceNode and version included.
	 */
	public static TimeZoneComponent copyOf(Object obj) {
		if (obj == null) {
			return null;
		} else {
			TimeZoneComponent cop = new TimeZoneComponent();
			if (obj instanceof TimeZoneComponent) {
				TimeZoneComponent src = (TimeZoneComponent) obj;
				cop.tzid = src.tzid;
				cop.version = src.version;
				cop.lastModified = src.lastModified;
				cop.url = src.url;
				cop.standardDtStart = src.standardDtStart;
				cop.standardRrule = src.standardRrule;
				cop.standardOffsetFrom = src.standardOffsetFrom;
				cop.standardOffsetTo = src.standardOffsetTo;
				cop.standardName = src.standardName;
				cop.daylightDtStart = src.daylightDtStart;
				cop.daylightRrule = src.daylightRrule;
				cop.daylightOffsetFrom = src.daylightOffsetFrom;
				cop.daylightOffsetTo = src.daylightOffsetTo;
				cop.daylightName = src.daylightName;
				cop.sourceNode = src.sourceNode;
			}
			return cop;
		}
	}

	/**
	 * A null side stands for a fresh reset instance, so null equals an empty component whose
	 * version is "2.0". A non-null argument of another type fails the cast with
	 * ClassCastException. All fifteen fields are compared with case-sensitive equals.
	 */
	public static boolean equalsValues(Object obj1, Object obj2) {
		TimeZoneComponent tz1 = 
			obj1 == null ? new TimeZoneComponent() : (TimeZoneComponent)obj1;
		TimeZoneComponent tz2 = 
			obj2 == null ? new TimeZoneComponent() : (TimeZoneComponent)obj2;

		return (tz1.tzid.equals(tz2.tzid) &&
			tz1.version.equals(tz2.version) &&
			tz1.lastModified.equals(tz2.lastModified) &&
			tz1.url.equals(tz2.url) &&
			tz1.standardDtStart.equals(tz2.standardDtStart) &&
			tz1.standardRrule.equals(tz2.standardRrule) &&
			tz1.standardOffsetFrom.equals(tz2.standardOffsetFrom) &&
			tz1.standardOffsetTo.equals(tz2.standardOffsetTo) &&
			tz1.standardName.equals(tz2.standardName) &&
			tz1.daylightDtStart.equals(tz2.daylightDtStart) &&
			tz1.daylightRrule.equals(tz2.daylightRrule) &&
			tz1.daylightOffsetFrom.equals(tz2.daylightOffsetFrom) &&
			tz1.daylightOffsetTo.equals(tz2.daylightOffsetTo) &&
			tz1.daylightName.equals(tz2.daylightName) &&
			tz1.sourceNode.equals(tz2.sourceNode));
	}
}

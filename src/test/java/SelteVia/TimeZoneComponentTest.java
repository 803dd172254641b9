package SelteVia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TimeZoneComponentTest {
  static final String VTIMEZONE = "BEGIN:VTIMEZONE\r\nTZID:America/New_York\r\nLAST-MODIFIED:20050809T050000Z\r\n"
      + "BEGIN:STANDARD\r\nDTSTART:20071104T020000\r\nRRULE:FREQ=YEARLY;BYMONTH=11;BYDAY=1SU\r\n"
      + "TZOFFSETFROM:-0400\r\nTZOFFSETTO:-0500\r\nTZNAME:EST\r\nEND:STANDARD\r\n"
      + "BEGIN:DAYLIGHT\r\nDTSTART:20070311T020000\r\nRRULE:FREQ=YEARLY;BYMONTH=3;BYDAY=2SU\r\n"
      + "TZOFFSETFROM:-0500\r\nTZOFFSETTO:-0400\r\nTZNAME:EDT\r\nEND:DAYLIGHT\r\nEND:VTIMEZONE\r\n";

  @Test
  void readsVtimezoneAndWritesItBack() throws Exception {
    String calendar = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n"
        + VTIMEZONE.replace("TZID:America/New_York", "TZID;X-LIC-LOCATION=America/New_York:America/New\r\n _York")
        + "BEGIN:VEVENT\r\nDTSTART;TZID=America/New_York:20240101T100000\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
    TimeZoneComponent zone = new TimeZoneComponent();
    zone.load(ICalPropertyReader.parse(calendar));
    assertEquals("EDT", zone.getDaylightName());
    assertEquals(VTIMEZONE, zone.toICalString());

    TimeZoneComponent copy = (TimeZoneComponent) zone.clone();
    assertTrue(TimeZoneComponent.equalsValues(zone, copy));
    assertEquals(VTIMEZONE, copy.toICalString());
  }

  @Test
  void quotedParameterValuesMayHoldColonsAndSemicolons() {
    XmlReader xml = ICalPropertyReader.parse("BEGIN:VCALENDAR\r\nBEGIN:VTIMEZONE\r\n"
        + "TZID;X-NOTE=\"a:b\";X-OTHER=\"c;d\":Zone/Q\r\nEND:VTIMEZONE\r\nEND:VCALENDAR\r\n");
    TimeZoneComponent zone = new TimeZoneComponent();
    zone.load(xml);
    assertEquals("Zone/Q", zone.getTzid());
    xml.selectPath("/VCALENDAR/VTIMEZONE/TZID");
    assertEquals("\"c;d\"", xml.getAttribute("X-OTHER"));
  }
}

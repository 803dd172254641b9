package SelteVia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class MimeMessageTest {
  static final String RAW = "MIME-Version: 1.0\r\n"
      + "Content-Type: multipart/mixed; boundary=\"XYZ\"\r\n\r\n"
      + "preamble\r\n--XYZ\r\n"
      + "Content-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n"
      + "Gr=C3=BC=C3=9Fe, a =3D sign and a soft=\r\n break\r\n"
      + "--XYZ\r\n"
      + "Content-Type: application/octet-stream\r\nContent-Transfer-Encoding: base64\r\n"
      + "Content-Disposition: attachment; filename=\"data.bin\"\r\n\r\n"
      + "AAECA/8=\r\n"
      + "--XYZ--\r\n";

  /** Collects header and progress notifications. */
  static class Events implements ProgressListener {
    final List<String> headers = new ArrayList<>();
    int progress = -1;
    public void onData(int part, String name, byte[] value) { headers.add(part + ":" + name); }
    public void onProgress(int percent) { progress = percent; }
  }

  @Test
  void parsesMultipartAndDecodesEachPart() {
    Events events = new Events();
    MimeMessage message = new MimeMessage(events, null);
    message.setBody(RAW.getBytes(StandardCharsets.ISO_8859_1));
    message.perform(2);

    assertEquals(2, message.getParts().size());
    assertEquals("Grüße, a = sign and a soft break", new String(message.getPartBody(0), StandardCharsets.UTF_8));
    assertArrayEquals(new byte[] {0, 1, 2, 3, (byte) 0xFF}, message.getPartBody(1));
    assertEquals("application/octet-stream", message.getPart(1).getContentType());
    assertEquals("XYZ", message.getBoundary());
    assertTrue(events.headers.contains("-1:Content-Type") && events.headers.contains("1:Content-Disposition"), events.headers.toString());
    assertEquals(100, events.progress);
  }

  @Test
  void readsQuotedParameterHoldingSemicolon() {
    MimeMessage message = new MimeMessage(null, null);
    message.setBody(RAW.replace("XYZ", "X;Z").replace("data.bin", "data;v2.csv").getBytes(StandardCharsets.ISO_8859_1));
    message.perform(2);
    assertEquals("X;Z", message.getBoundary());
    assertEquals("data;v2.csv", message.getPartFileName(1));
  }

  @Test
  void buildsMessageThatParsesBackTheSame() {
    byte[] binary = new byte[300];
    for (int i = 0; i < binary.length; i++) binary[i] = (byte) (i * 7);
    String text = "Line one = first\r\nA long line " + "x".repeat(100) + " end \r\nÄ";

    MimeMessage built = new MimeMessage(null, null);
    built.config("IncludeHeaders=true");
    MimePart textPart = new MimePart(false, built);
    textPart.setContentType("text/plain");
    textPart.setCharset("UTF-8");
    textPart.setEncoding("quoted-printable");
    textPart.setBody(text.getBytes(StandardCharsets.UTF_8));
    built.addPart(textPart);
    MimePart attachment = new MimePart(false, built);
    attachment.setContentType("application/octet-stream");
    attachment.setEncoding("base64");
    attachment.setDisposition("attachment; filename=\"b.bin\"");
    attachment.setBody(binary);
    built.addPart(attachment);
    built.encodeToMemory();
    byte[] encoded = built.getBody();
    for (String line : new String(encoded, StandardCharsets.ISO_8859_1).split("\r\n"))
      assertTrue(line.length() <= 76, line);

    MimeMessage parsed = new MimeMessage(null, null);
    parsed.setBody(encoded);
    parsed.perform(2);
    assertEquals(2, parsed.getParts().size());
    assertEquals(text, new String(parsed.getPartBody(0), StandardCharsets.UTF_8));
    assertArrayEquals(binary, parsed.getPartBody(1));
    assertEquals(built.getBoundary(), parsed.getBoundary());
  }

  @Test
  void truncatesPartsAndRefusesBadIndexOrMissingBoundary() {
    MimeMessage message = new MimeMessage(null, null);
    message.setBody(RAW.getBytes(StandardCharsets.ISO_8859_1));
    message.perform(2);
    assertEquals(280, assertThrows(Pop3Exception.class, () -> message.truncateParts(-1)).getCode());
    message.truncateParts(1);
    assertEquals(1, message.getParts().size());
    assertEquals(202, assertThrows(Pop3Exception.class, () -> message.getPartBody(1)).getCode());

    MimeMessage cut = new MimeMessage(null, null);
    cut.setBody(RAW.substring(0, RAW.indexOf("AAECA")).getBytes(StandardCharsets.ISO_8859_1));
    assertEquals(282, assertThrows(Pop3Exception.class, () -> cut.perform(2)).getCode());
  }
}

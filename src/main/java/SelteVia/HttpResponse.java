package SelteVia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * The last response of an HttpRequest: its Content-Encoding (gzip or deflate; "" for none) and
 * the charset its decoded body is read in. An encoded body is kept as ISO-8859-1 text.
 */
public class HttpResponse {
  String encoding = "";
  private String charset = "UTF-8";

  public void setCharset(String charset) {
    this.charset = charset;
  }

  public String getEncoding() {
    return encoding;
  }

  /** The body with its content encoding undone, as text in the charset. */
  public String decode(String body) {
    try (InputStream in = encoding.equalsIgnoreCase("gzip") ? new GZIPInputStream(new ByteArrayInputStream(body.getBytes(StandardCharsets.ISO_8859_1)))
        : new InflaterInputStream(new ByteArrayInputStream(body.getBytes(StandardCharsets.ISO_8859_1)))) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return new String(out.toByteArray(), Charset.forName(charset));
    } catch (Exception e) {
      throw new ErrorFormatter(e);
    }
  }
}

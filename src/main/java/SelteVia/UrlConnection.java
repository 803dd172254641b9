package SelteVia;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/** A plain HTTP GET: open a URL with a time-out in seconds, then read the body. */
public class UrlConnection {
  private int timeoutSeconds = 0;
  private URLConnection connection;

  public UrlConnection(Object owner, Object lock) {
  }

  public void setTimeout(int seconds) {
    this.timeoutSeconds = seconds;
  }

  public void open(String url) throws IOException {
    connection = new URL(url).openConnection();
    connection.setConnectTimeout(timeoutSeconds * 1000);
    connection.setReadTimeout(timeoutSeconds * 1000);
    connection.connect();
  }

  public byte[] readBytes() throws IOException {
    InputStream in = connection.getInputStream();
    try {
      return in.readAllBytes();
    } finally {
      in.close();
    }
  }
}

package SelteVia;

import java.util.Vector;

/** The log of a script service: messages and errors of its requests, kept in order. */
public class RequestContextImpl {
  private SessionState session;
  private Vector entries = new Vector();

  public RequestContextImpl(SessionState session) {
    this.session = session;
  }

  public void log(String level, String message) {
    entries.addElement(level + ": " + message);
  }

  public void log(String provider, String eventCode, String message) {
    entries.addElement(provider + " " + eventCode + ": " + message);
  }

  public void logError(String url, String message, Exception ex) {
    entries.addElement("error " + url + ": " + (message == null ? "" : message + " ") + ErrorFormatter.format(ex));
  }

  public void logException(String url, Exception ex) {
    logError(url, null, ex);
  }

  public Vector getEntries() {
    return entries;
  }
}

package SelteVia;

import java.util.Vector;

/** Collects the errors a script run logs without failing (cache files that cannot be written ...). */
public class ErrorLog {
  private Vector entries = new Vector();

  public void log(String message, Throwable cause) {
    entries.addElement(cause == null ? message : message + " " + ErrorFormatter.format(cause));
  }

  public Vector getEntries() {
    return entries;
  }
}

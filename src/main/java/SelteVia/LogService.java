package SelteVia;

import java.util.Vector;

/** The log of a script run: the errors it logs without failing (cache files that cannot be written ...). */
public class LogService {
  private Vector entries = new Vector();

  public void log(String message, Throwable cause) {
    entries.addElement(cause == null ? message : message + " " + ErrorFormatter.format(cause));
  }

  public Vector getEntries() {
    return entries;
  }

  public void log(Throwable cause) {
    log(ErrorFormatter.format(cause), null);
  }
}

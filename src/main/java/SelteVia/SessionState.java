package SelteVia;

import java.util.Vector;

/** The usage records of a script service's requests, kept until the service closes. */
public class SessionState {
  private RsbConnection owner;
  private Vector records = new Vector();

  public SessionState(RsbConnection owner) {
    this.owner = owner;
  }

  public void record(String user, ItemSlot usage, Object detail) {
    ItemSlot entry = ItemSlot.copy(usage);
    entry.setAttribute("serviceuser", user);
    records.addElement(entry);
  }

  public Vector getRecords() {
    return records;
  }

  public void close() {
    records.clear();
  }
}

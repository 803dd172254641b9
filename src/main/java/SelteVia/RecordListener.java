package SelteVia;

/** Receives the records and text messages a listener forwards to its owner (ListenerForwarder). */
public interface RecordListener {
  void onRecord(byte[] messageBody, String recordBeginMarker, String recordEndMarker, String recordMarker, boolean[] flags);

  void onMessage(String text);
}

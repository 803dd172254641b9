package SelteVia;

/** Receives the events of a remoting engine's channels (TdsServer's notify calls). */
public interface ServerListener {
  void onMessage(String source, int code, String message);

  void onFlags(String source, int code, boolean[] flags);

  void onWarning(String source, int code, String message);

  void onError(String source, int code, String message);

  void onBytes(String source, byte[] data);

  void onData(String source, byte[] data);

  void onTable(String source, byte[] data, String text1, String text2, String text3, boolean[] flags);

  void onProc(int kind, String source, int code, String message, String[] values, byte[] data);
}

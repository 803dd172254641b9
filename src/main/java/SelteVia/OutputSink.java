package SelteVia;

import java.io.IOException;

/** A byte output that can mark positions and seek back to them (see MarkableFileOutput). */
interface OutputSink {
  void setCloseOnCompletion(boolean closeOnCompletion);

  void writeBytes(byte[] buffer, int start, int length) throws IOException;

  void writeByte(int value) throws IOException;

  void flush() throws IOException;

  void finish() throws IOException;

  void addMark(String markName) throws IOException;

  boolean seekToMark(String markName) throws IOException;

  void restoreMarkPosition() throws IOException;

  boolean supportsMarks();
}

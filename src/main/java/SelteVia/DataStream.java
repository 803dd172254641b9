package SelteVia;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/** A stream a listener copies the packets of its channels to (EventForwarderBase.attachStream), as a trace. */
public class DataStream extends FilterOutputStream {
  public DataStream(OutputStream out) {
    super(out);
  }
}

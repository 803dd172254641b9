package SelteVia;

/** Base of the stream ciphers: process transforms data in place. */
public abstract class StreamCipher {
  public abstract void process(byte[] data);
}

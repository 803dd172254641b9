package SelteVia;

/** The TDS engine's options: the program name its login acknowledgement gives clients. */
public class ServerOptions {
  public String programName = ProductInfo.productName;
}

package SelteVia;

/** The base of BigQueryWrapper: a driver and its connection; its callers use no member of it. */
public class WrapperBase {
  public WrapperBase(Object driver, Object driverConnection) {
  }
}

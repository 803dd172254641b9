package SelteVia;

/** The kind of database behind the cache's JDBC driver; Generic takes the dialect from the driver class name. */
public enum DriverType {
  Generic
}

package SelteVia;

/** One name=value property of a connection string. */
public class ConnectionProperty {
  public final String name;
  public final String value;

  public ConnectionProperty(String name, String value) {
    this.name = name;
    this.value = value;
  }
}

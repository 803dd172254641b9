package SelteVia;

/** A row whose values can be read by name. */
public interface Settings {
  String resolve(String name);
}

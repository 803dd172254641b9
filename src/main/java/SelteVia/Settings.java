package SelteVia;

/** A row whose values can be read by name. */
public interface Settings {
  String resolve(String name);

  // How the metadata engine reads a script's row (see BigQueryMetadataConnection): a missing
  // name reads as null; a name may hold several values.

  default String get(String name) {
    return resolve(name);
  }

  default Iterable<String> keys() {
    return new java.util.ArrayList<String>();
  }

  default int count(String name) {
    return get(name) == null ? 0 : 1;
  }

  default String getValue(String name, int index) {
    return get(name);
  }
}

package SelteVia;

/**
 * Visitor of the records of a key or certificate store: each record's data, name, group and host;
 * setting stop[0] ends the walk. log takes the store's trace lines.
 */
interface RecordVisitor {
  void visit(byte[] data, String name, String group, String host, boolean[] stop);

  void log(String line);
}

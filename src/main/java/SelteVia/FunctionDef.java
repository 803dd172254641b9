package SelteVia;

/** A formatter a session's user adds by name ([attr | name(args)]). */
public interface FunctionDef {
  String getName();

  String evaluate(String value, String[] args) throws CacheException;
}

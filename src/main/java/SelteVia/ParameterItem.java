package SelteVia;

/** A parameter value of a statement as the engines and operations read it (see QueryParameter). */
public interface ParameterItem {
  String getName();

  int getType();

  Object getValue();
}

package SelteVia;

import java.util.LinkedHashSet;
import java.util.Set;

/** A database of the TDS engine: its name, its driver connection string (value) and the users granted it. */
public class Parameter {
  public String name;
  public String value;
  public Set<String> grants = new LinkedHashSet<String>();

  public void setValue(String value) {
    this.value = value;
  }

  public boolean isGrantedTo(String user) {
    return grants.contains(user);
  }
}

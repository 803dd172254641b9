package SelteVia;

/** A named resource of the engine (a text, a file ...). */
public class Resource {
  public String name;

  public Resource(String name) {
    this.name = name;
  }
}

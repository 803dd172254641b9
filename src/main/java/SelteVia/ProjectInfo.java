package SelteVia;

/** The info of an operation class, read from its rsb:info text. */
public class ProjectInfo extends EntityType {
  public ProjectInfo(String name) {
    super(name);
  }

  /** The source of a script operation; operation classes have none. */
  public String getSource() {
    return null;
  }
}

package SelteVia;

/**
 * An element of an EDMX document read through an XmlReader positioned on it: it keeps the name of
 * the element that owns it and resolves type names qualified by the schema namespace.
 */
class AssociationEnd {
  private String owner;

  public AssociationEnd(String owner, XmlReader reader) {
    this.owner = owner;
  }

  public String getOwner() {
    return owner;
  }

  /** "Namespace.Customer" gives "Customer". */
  protected String resolveType(String type) {
    return type == null ? null : type.substring(type.lastIndexOf('.') + 1);
  }
}

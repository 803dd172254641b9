package SelteVia;

/** OBJECT IDENTIFIER (see ObjectIdentifier) whose dotted text is read as id. */
class OidElement extends ObjectIdentifier {
  String id = "";

  @Override
  protected void decode() {
    super.decode();
    id = oid;
  }
}

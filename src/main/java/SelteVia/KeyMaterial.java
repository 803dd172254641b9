package SelteVia;

/** The key blob reader (see KeySource) under the name its part uses. */
class KeyMaterial extends KeySource {
  KeyMaterial(byte[] blob) {
    super(blob);
  }
}

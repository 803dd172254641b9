package SelteVia;

/** Checks of an index into the entries of an IndexedCursor. */
class IndexValidator {
  static boolean isValid(IndexedEntry[] entries, int index) {
    return entries != null && index >= 0 && index < entries.length;
  }

  static void failOutOfRange(IndexedEntry[] entries) throws IndexValidationException {
    int count = entries == null ? 0 : entries.length;
    throw new IndexValidationException(-1, "Index out of range: " + (count == 0 ? "there are no entries." : "valid indexes are 0 to " + (count - 1) + "."));
  }
}

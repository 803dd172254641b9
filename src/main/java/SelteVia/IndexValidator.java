package SelteVia;

/** Checks positions in the entries of an indexed cursor. */
public class IndexValidator {
  public static boolean isValid(IndexedEntry[] entries, int index) {
    return entries != null && index >= 0 && index < entries.length;
  }

  public static void failOutOfRange(IndexedEntry[] entries) throws IndexValidationException {
    throw new IndexValidationException(ErrorFactory.localize("The index is out of range (0 to {0}).", entries == null ? -1 : entries.length - 1));
  }
}

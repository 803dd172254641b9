package SelteVia;

/** A catalog of translated message texts, keyed by the English pattern. */
public interface MessageCatalog {
  String translate(String languageCode, String key);
}

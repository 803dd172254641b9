package SelteVia;

/** The message catalog (see MessageCatalog) under the name ErrorMessageCatalog implements. */
public interface MessageTranslator extends MessageCatalog {
}

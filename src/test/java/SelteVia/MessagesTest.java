package SelteVia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MessagesTest {
  @Test
  void errorsCarryTheirCodeAndTheFormattedText() {
    SqlException e = ErrorFactory.create("rsb:set", "it's {0} of {1}", new Object[] {"x", 2});
    assertEquals("rsb:set", e.getCode());
    assertEquals("it's x of 2", e.getMessage());
    assertEquals("", ErrorFactory2.format(""));
  }

  @Test
  void japaneseCatalogTranslatesOnlyKnownPatterns() {
    String known = "The attribute {0} is required by {1}.";
    assertEquals("TBD Japanese Translation", ErrorMessageCatalog.INSTANCE.translate("jp", known));
    assertEquals("other", ErrorMessageCatalog.INSTANCE.translate("jp", "other"));
    assertEquals(known, ErrorMessageCatalog.INSTANCE.translate("en", known));
  }
}

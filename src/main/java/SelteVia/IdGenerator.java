package SelteVia;

import java.util.UUID;

/** Makes identifiers unique in the process, such as a connection's session id. */
public class IdGenerator {
  public static String newId() {
    return UUID.randomUUID().toString().replace("-", "");
  }
}

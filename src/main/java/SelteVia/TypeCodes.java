package SelteVia;

/** Type codes of values (java.sql.Types). */
public class TypeCodes {
  public enum Kind {
    NULL(java.sql.Types.NULL);

    private final int code;

    Kind(int code) {
      this.code = code;
    }

    public int code() {
      return code;
    }
  }
}

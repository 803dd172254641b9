package SelteVia;

/** Errors of the SQL engine and the cache known by number. */
public class ErrorFactory3 extends ErrorFactory {
  public static SqlException withMessage(int code, String message) {
    return new SqlException(String.valueOf(code), message);
  }

  public static SqlException create(int code) {
    String message;
    switch (code) {
      case 201: message = "The connection is not open."; break;
      case 240: message = "No connection is available."; break;
      case 402: message = "JOIN queries are not supported."; break;
      case 406: message = "An IDENTITY column must be the primary key."; break;
      case 407: message = "A table can have only one IDENTITY column."; break;
      case 408: message = "An IDENTITY column must be of type INTEGER."; break;
      case 409: message = "A table with an IDENTITY column can have only one primary key column."; break;
      default: message = "Error " + code + "."; break;
    }
    return withMessage(code, localize(message));
  }

  public static SqlException fromCode(int code) {
    return create(code);
  }

  public static void fail(int code) throws SqlException {
    throw create(code);
  }
}

package SelteVia;

import java.sql.SQLException;

/** The error the JDBC classes throw. */
public class DriverException extends SQLException {
  public DriverException(String message) {
    super(message);
  }
}

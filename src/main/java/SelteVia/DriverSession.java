package SelteVia;

/** The base of BigQueryDriver: a driver by class name or path and its connection settings; its callers use no other member. */
public class DriverSession {
  public DriverSession() throws SqlException {
  }

  public DriverSession(String driverPath, String connectionString) throws SqlException {
  }

  public DriverSession(String driverClassName, String driverPath, SessionSettings settings) throws SqlException {
  }
}

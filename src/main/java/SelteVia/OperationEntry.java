package SelteVia;

/**
 * A registered operation: its connector and short name (scripts call it as connector + short name,
 * "rsbListOperations") and its class.
 */
public class OperationEntry {
  private String connector;
  private String shortName;
  private String className;

  public OperationEntry(String connector, String shortName, String className) {
    this.connector = connector;
    this.shortName = shortName;
    this.className = className;
  }

  public String getConnector() {
    return connector;
  }

  public String getShortName() {
    return shortName;
  }

  public String getClassName() {
    return className;
  }

  public String getName() {
    return connector + shortName;
  }
}

package SelteVia;

/**
 * A protocol engine DriverService configures and opens (TdsServer): its listener, databases
 * (parameters), users (constraints), options, stream, packet size, timeout and licence check.
 */
public interface RemotingEngine {
  void setListener(ServerListener listener);

  String getProtocolName();

  void open() throws ErrorFormatter;

  void shutdown() throws ErrorFormatter;

  void addParameter(String name, String value) throws ErrorFormatter;

  void addConstraint(String first, String second) throws Exception;

  void setBindAddress(String address) throws Exception;

  void setOption(String name, String value) throws Exception;

  void setStream(Object stream) throws Exception;

  void setParameterValue(String name, String value) throws Exception;

  void setPacketSize(int size) throws Exception;

  void setTimeout(int timeout);

  boolean hasFlag(String name);

  void checkLicense(String licenseType, String productName) throws Exception;
}

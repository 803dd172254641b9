package SelteVia;

/** What the provider's server side offers a connection. */
public class ServerInfo {
  private final boolean sysConnect;

  public ServerInfo(boolean sysConnect) {
    this.sysConnect = sysConnect;
  }

  /** Whether the sys_connect table supplies the defaults of connection properties. */
  public boolean supportsSysConnect() {
    return sysConnect;
  }
}

package SelteVia;

/**
 * The web host a script runs under: its request, response, authenticated user and root path.
 * Environment.current() gives it, or null when scripts run outside a web host (as in the driver).
 */
public interface SettingsHolder {
  /** The HTTP response of the host. */
  interface HostResponse {
    void sendError(int status, String message) throws SqlException;

    void end();

    default int getStatus() {
      return 200;
    }

    default void setStatus(int status) {
    }
  }

  /** The connection of the request, for the request log; none by default. */
  default ConnectionInfo getConnection() {
    return null;
  }

  ServerRequest getRequest();

  HostResponse getResponse();

  String getUser();

  String getUserName();

  boolean isAuthenticated();

  boolean isUserInRole(String role);

  String getRootPath();

  /** A path of the host ("~" is its root directory). */
  String resolve(String path);

  /** The cookies of the host's request, read by name (see CookieStorage). */
  ItemSlot getReader();

  /** The cookies the host's response sets. */
  ItemSlot getWriter();
}

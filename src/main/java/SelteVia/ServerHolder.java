package SelteVia;

/** Holds the web host context of the running thread (none outside a web host). */
public class ServerHolder {
  private static final ThreadLocal current = new ThreadLocal();

  public static PathResolver getCurrent() {
    return (PathResolver)current.get();
  }

  public static PathResolver getInstance() {
    return getCurrent();
  }

  public static void setCurrent(PathResolver host) {
    current.set(host);
  }
}

package SelteVia;

/** Gives the web host context of the running thread (see ServerHolder). */
public class Environment {
  public static SettingsHolder current() {
    return ServerHolder.getCurrent();
  }

  public static SettingsHolder getSettingsHolder() {
    return ServerHolder.getCurrent();
  }

  private static final Environment instance = new Environment();
  private final RenderContext context = new RenderContext();

  /** The environment of the process, with its shared context. */
  public static Environment getInstance() {
    return instance;
  }

  public RenderContext getContext() {
    return context;
  }

  /** The "@" segment of the host's request path, e.g. "t1" of "/api.rsc/@t1/Customers" ("" outside a web host or without one). */
  public static String getResourcePath() {
    return StringUtil2.nullToEmpty(RestrictKeyWord.parseAtSegment(current()));
  }
}

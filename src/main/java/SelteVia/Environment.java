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

  /** The resource path of the host's request ("" outside a web host). */
  public static String getResourcePath() {
    SettingsHolder settings = current();
    return settings == null || settings.getRequest() == null ? "" : settings.getRequest().getPath();
  }
}

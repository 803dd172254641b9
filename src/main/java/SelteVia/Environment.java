package SelteVia;

/** Gives the web host context of the running thread (see ServerHolder). */
public class Environment {
  public static SettingsHolder current() {
    return ServerHolder.getCurrent();
  }

  public static SettingsHolder getSettingsHolder() {
    return ServerHolder.getCurrent();
  }
}

package SelteVia;

/**
 * Engine switches, numbered bits of the system property "rsb.flags" (for example 5: a "*" local
 * name matches attributes of every namespace).
 */
public class SystemFlags {
  public static boolean isSet(int bit) {
    int flags = Integer.getInteger("rsb.flags", 0).intValue();
    return (flags & (1 << bit)) != 0;
  }
}

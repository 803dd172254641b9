package SelteVia;

/** Optional features of the platform the package runs on, checked with CommonUtil.isEnabled. */
public class Features {
  /** Reading the system's proxy configuration (the Windows registry). */
  public static final int PROXY_AUTO_DETECT = 1;
}

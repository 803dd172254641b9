package SelteVia;

/** An output that also goes to a cache stream. */
public interface CachedOutput {
  ServiceFileOutputStream getCacheStream();
}

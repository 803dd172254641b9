package SelteVia;

/** Told when a script run ends, to write what it wants of the run's items (see DebugDumpHandler). */
public interface RenderListener {
  void dumpDebug(RenderContext context);
}
